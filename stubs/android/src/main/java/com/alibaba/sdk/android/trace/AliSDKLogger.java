/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the trace log, on Android's. */
package com.alibaba.sdk.android.trace;

import android.util.Log;

public final class AliSDKLogger {

	private AliSDKLogger() {
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
