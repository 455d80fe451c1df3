/*
 * Sets the AMap services API key when the plugin starts, as the class comment says. It first asks
 * the security guard's static data store for the key and writes it by reflection into the static
 * field i of com.amap.api.services.core.d. If the store returns null, it accepts a non-empty
 * com.amap.api.v2.apikey meta-data entry in the manifest and only logs a warning. If neither
 * source has a key, startup fails with a PluginLifecycleException.
 */
package com.taobao.tae.sdk.amap.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.util.TaeSdkLog;

import java.lang.reflect.Field;

/**
 * 高德地图服务Services依赖的SDK组件，目前仅负责设置API Key
 */
public class MapServicesComponent implements PluginLifecycleAdapter {

    private static final String logTag = MapServicesComponent.class.getSimpleName();

    @Override
    public void start(AppContext appContext, PluginContext pluginContext) {
        // The service lookup passes null as its second argument, and the result is used without a
        // null check.
        SecurityGuardService securityGuardService = (SecurityGuardService) appContext.getService(SecurityGuardService.class, null);

        // 从静态数据存储中读取高德 API Key
        String amapKey = securityGuardService.getValueFromStaticDataStore("gaodeAppKey");

        if (amapKey != null) {

            try {
                // 通过反射将 API Key 写入 com.amap.api.services.core.d 的静态字段 i
                Class<?> amapSignerClass = MapServicesComponent.class.getClassLoader().loadClass("com.amap.api.services.core.d");
                // getDeclaredField only finds a field declared on that exact class, and set(null,
                // ...) works only because the field is static.
                Field requestFeildName = amapSignerClass.getDeclaredField("i");
                requestFeildName.setAccessible(true);
                // 设置高德API_KEY
                requestFeildName.set(null, amapKey);
            } catch (Exception throwable) {
                // Any reflection failure aborts plugin start, with the original exception kept as
                // the cause.
                throw new PluginLifecycleException("Fail to set AMap Services API Key", throwable);
            }

        } else if (hasManifestApiKey(appContext.getAndroidContext())) {
            TaeSdkLog.w(logTag, "The amap key from manifest file is used");
        } else {
            throw new PluginLifecycleException("Unable to read amap key from the store");
        }

    }

    /**
     * Does nothing, so a key already written stays in the static field.
     */
    @Override
    public void stop(AppContext appContext, PluginContext pluginContext) {

    }


    /**
     * 清单文件是否有高德地图apikey
     *
     * @param context context
     * @return 是否有
     */
    private static boolean hasManifestApiKey(Context context) {
        ApplicationInfo applicationInfo;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed or metaData would not be filled in.
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }

        if(applicationInfo.metaData == null) {
            return false;
        }

        String key = applicationInfo.metaData.getString("com.amap.api.v2.apikey");
        // A null or empty value counts as no key.
        if(!TextUtils.isEmpty(key)) {
            return true;
        }
        return false;
    }

}
