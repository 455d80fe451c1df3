/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the SDK's log, on Android's. */
package com.alibaba.sdk.android.util;

import android.util.Log;

public final class TaeSdkLog {

	private TaeSdkLog() {
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
