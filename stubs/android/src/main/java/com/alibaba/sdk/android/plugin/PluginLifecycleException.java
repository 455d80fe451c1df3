/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): a plug-in that can't start. */
package com.alibaba.sdk.android.plugin;

public class PluginLifecycleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PluginLifecycleException(String message) {
		super(message);
	}

	public PluginLifecycleException(String message, Throwable cause) {
		super(message, cause);
	}
}
