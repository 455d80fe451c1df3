/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): a plug-in that the host starts and stops. */
package com.alibaba.sdk.android.plugin;

import com.alibaba.sdk.android.app.AppContext;

public interface PluginLifecycleAdapter {

	void start(AppContext appContext, PluginContext pluginContext);

	void stop(AppContext appContext, PluginContext pluginContext);
}
