package com.taobao.tae.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.executor.ExecutorService;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.web.H5WebPageService;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/** The host's part: an app context holding the host's services, as the host SDK gives it to each plug-in. */
public final class Host {

	private Host() {
	}

	/** The store holds the AMap key gaodeAppKey, or none when it is null. */
	public static AppContext newAppContext(String storedAmapKey) {
		AppContext appContext = new AppContext(RuntimeEnvironment.getApplication(), "app-key", "user-tracker-id");
		appContext.registerService(new Class[] { SecurityGuardService.class }, new SecurityGuardService(storedAmapKey == null
				? Collections.<String, String> emptyMap() : Collections.singletonMap("gaodeAppKey", storedAmapKey)), null);
		appContext.registerService(new Class[] { ExecutorService.class }, new ExecutorService(), null);
		appContext.registerService(new Class[] { H5WebPageService.class }, new H5WebPageService(), null);
		return appContext;
	}

	/** The app manifest's meta-data com.amap.api.v2.apikey. */
	public static void setManifestAmapKey(String key) {
		Application application = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("com.amap.api.v2.apikey", key);
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
	}
}
