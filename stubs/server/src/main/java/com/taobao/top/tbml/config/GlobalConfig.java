/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the configuration version that filters use when they name none. */
package com.taobao.top.tbml.config;

public final class GlobalConfig {

	private static volatile String currentVersion;

	private GlobalConfig() {
	}

	public static String getCurrentVersion() {
		return currentVersion;
	}

	public static void setCurrentVersion(String version) {
		currentVersion = version;
	}
}
