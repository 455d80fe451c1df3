/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the SDK's version. */
package com.alibaba.sdk.android;

public final class AlibabaSDK {

	private static final String VERSION = "2.0.0";

	private AlibabaSDK() {
	}

	public static Object getVersion() {
		return VERSION;
	}
}
