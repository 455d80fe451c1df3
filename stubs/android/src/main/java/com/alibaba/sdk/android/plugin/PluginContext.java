/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): what the host knows of a plug-in: its configurations. */
package com.alibaba.sdk.android.plugin;

import java.util.Collections;
import java.util.Map;

public class PluginContext {

	private final PluginConfigurations pluginConfigurations;

	public PluginContext(Map<String, String> configurations) {
		this.pluginConfigurations = new PluginConfigurations(configurations == null ? Collections.<String, String> emptyMap() : configurations);
	}

	public PluginConfigurations getPluginConfigurations() {
		return pluginConfigurations;
	}
}
