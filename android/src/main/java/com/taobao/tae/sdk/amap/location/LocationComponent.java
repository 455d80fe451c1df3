/*
 * Starts the AMap location plugin. It stores the Android context and executor in
 * AmapContextHolder, finds an AMap API key, and registers an AmapLocationProvider as the app's
 * LocationServiceProvider. A key from the security store is written into the AMap class by
 * reflection. Without one, a non-empty key in the manifest metadata is accepted instead. With
 * neither key, start throws PluginLifecycleException and nothing is registered.
 */
package com.taobao.tae.sdk.amap.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.executor.ExecutorService;
import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.util.TaeSdkLog;

import java.lang.reflect.Field;
import java.util.Collections;

public class LocationComponent implements PluginLifecycleAdapter {

    private static final String TAG = LocationComponent.class.getSimpleName();

    @Override
    public void start(AppContext appContext, PluginContext plugin) {
        AmapContextHolder.androidContext = appContext.getAndroidContext();
        // Both holder fields must be set before registerLocationService, because the provider's
        // constructor immediately uses them to request a location.
        AmapContextHolder.executorService = appContext.getService(ExecutorService.class, null);

        // first try to setup amap API key from securityguard
        String amapKey = appContext.getService(SecurityGuardService.class, null).getValueFromStaticDataStore("gaodeAppKey");
        if(amapKey != null){

            try {

                // the key is written into a private static field of AMap through reflection
                Class registry = LocationComponent.class.getClassLoader().loadClass("com.amap.api.location.core.c");
                Field field = registry.getDeclaredField("a");
                field.setAccessible(true);
                field.set(null, amapKey);

            } catch (Exception e) {
                // Any reflection failure, such as a missing class or field or refused access,
                // aborts plugin start.
                throw new PluginLifecycleException("Fail to set AMap Services API Key", e);
            }

            registerLocationService(appContext, plugin);
        }else{
            //second, if failed to get the key, try to use manifest metadata
            if (hasApiKeyInManifest(appContext.getAndroidContext())) {
                TaeSdkLog.w(TAG, "The amap key from manifest file is used");
                //register location service
                registerLocationService(appContext, plugin);
            }else{
                //if no key is provided, throw exception
                throw new PluginLifecycleException("Unable to read amap key from the store");
            }
        }

    }

    private static void registerLocationService(AppContext appContext, PluginContext plugin) {
        // Defaults to false, so the provider is registered unless the plugin configuration
        // explicitly disables it.
        Boolean disabled = plugin.getPluginConfigurations().getBooleanValue("disableLocationServiceProvider", false);
        if (!disabled) {
            // Registered under the LocationServiceProvider interface and tagged with
            // location_provider=amap.
            appContext.registerService(
                    new Class[]{LocationServiceProvider.class},
                    new AmapLocationProvider(),
                    Collections.singletonMap("location_provider", "amap"));
        }
    }

    @Override
    public void stop(AppContext appContext, PluginContext plugin) {
        //nothing
    }

    /**
     * True only when the package's metadata holds a non-empty string under the AMap key name. An
     * unknown package or absent metadata gives false.
     */
    private static boolean hasApiKeyInManifest(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (appInfo.metaData == null)
            return false;
        else {
            //XXX: we assume that the key is configured with the standard name of amap
            return !TextUtils.isEmpty(appInfo.metaData.getString("com.amap.api.v2.apikey"));
        }
    }
}
