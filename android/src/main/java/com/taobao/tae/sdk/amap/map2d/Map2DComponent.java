/*
 * Supplies the AMap 2D API key when the plugin starts. If the app manifest already has a non-empty
 * key under com.amap.api.v2.apikey, a warning is logged and nothing is set. Otherwise the key is
 * read from the security store entry gaodeAppKey and written by reflection into a static field of
 * the map library. Any failure to get or set the key aborts startup with PluginLifecycleException.
 */
package com.taobao.tae.sdk.amap.map2d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.trace.AliSDKLogger;

import java.lang.reflect.Field;

public class Map2DComponent implements PluginLifecycleAdapter {
    private static final String TAG = Map2DComponent.class.getSimpleName();
    @Override
    public void start(AppContext appContext, PluginContext pluginContext) {
        // The manifest key wins, so a stored key never overrides it.
        if (hasAmapKeyInManifest(appContext.getAndroidContext())) {
            AliSDKLogger.w(TAG, "The amap key from manifest file is used");
            return;
        }
        SecurityGuardService service = appContext.getService(SecurityGuardService.class, null);
        String amapKey = service.getValueFromStaticDataStore("gaodeAppKey");
        // A null store value fails startup rather than leaving the map without a key.
        if (amapKey != null) {
            try {
                // 这样给 amap 赋值
                ClassLoader loader = Map2DComponent.class.getClassLoader();
                Class klass = loader.loadClass("com.amap.api.mapcore2d.da");
                Field gaodekey = klass.getDeclaredField("d");
                gaodekey.setAccessible(true);
                // The null target requires d to be static; setAccessible allows writing a
                // non-public field.
                gaodekey.set(null, amapKey);
            } catch (Exception e) {
                throw new PluginLifecycleException("Fail to set AMap 2D API Key", e);
            }
        } else {
            throw new PluginLifecycleException("Unable to read amap key from the store");
        }
    }

    private static boolean hasAmapKeyInManifest(Context context) {
        ApplicationInfo applicationInfo;
        try {
            // A missing package counts as having no manifest key, so the store path is tried.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (applicationInfo.metaData == null) {
            return false;
        }
        String apiKey = applicationInfo.metaData.getString("com.amap.api.v2.apikey");
        // An empty string is treated the same as a missing entry.
        if (!TextUtils.isEmpty(apiKey)) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is released on stop.
     */
    @Override
    public void stop(AppContext appContext, PluginContext pluginContext) {
    }
}
