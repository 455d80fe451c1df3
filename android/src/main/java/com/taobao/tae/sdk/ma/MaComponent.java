/*
 * Plugin lifecycle hook that wires up scanning support. On start it configures and initializes the
 * Ma library from the app context, then registers one MaServiceImpl, built around the H5 web page
 * service, under both MaService interfaces. On stop it removes that registration.
 */
package com.taobao.tae.sdk.ma;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.registry.ServiceRegistration;
import com.alibaba.sdk.android.web.H5WebPageService;
import com.taobao.ma.common.config.MaConfig;
import com.taobao.ma.core.Ma;

import java.util.Collections;

public class MaComponent implements PluginLifecycleAdapter {
	/**
	 * Set only by start, so it stays null if start never ran; stop checks for that.
	 */
	private ServiceRegistration registration;

	@Override
	public void start(AppContext appContext, PluginContext pluginContext) {
		MaConfig maConfig = new MaConfig();
		maConfig.isDebug = false;
		maConfig.onesdkversion = AlibabaSDK.getVersion().toString();
		maConfig.appkey = appContext.getAppKey();
		maConfig.utdid = appContext.getUserTrackerId();
		// Runs before registration, so no caller can obtain the service before Ma.init has
		// received this config.
		Ma.init(maConfig);

		H5WebPageService webPageService = (H5WebPageService) appContext
				.getService(H5WebPageService.class, null);

		MaServiceImpl maService = new MaServiceImpl(webPageService);
		registration = appContext
				.registerService(
						new Class[] { com.taobao.tae.sdk.api.MaService.class,
								com.alibaba.sdk.android.ma.MaService.class },
						maService,
						Collections.singletonMap("$isv_scope$",
								"true"));
	}

	@Override
	public void stop(AppContext appContext, PluginContext pluginContext) {
		if (registration != null) {
			registration.unregister();
		}
	}
}
