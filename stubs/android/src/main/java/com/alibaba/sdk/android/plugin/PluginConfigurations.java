/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the configurations of a plug-in, by name. */
package com.alibaba.sdk.android.plugin;

import java.util.Map;

public class PluginConfigurations {

	private final Map<String, String> values;

	PluginConfigurations(Map<String, String> values) {
		this.values = values;
	}

	public boolean getBooleanValue(String name, boolean defaultValue) {
		String value = values.get(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
