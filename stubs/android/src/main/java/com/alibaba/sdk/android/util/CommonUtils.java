/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): reports a failure to its callback. */
package com.alibaba.sdk.android.util;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;

public final class CommonUtils {

	private CommonUtils() {
	}

	public static void onFailure(FailureCallback failureCallback, ResultCode resultCode) {
		if (failureCallback != null) {
			failureCallback.onFailure(resultCode.code, "result code " + resultCode.code);
		}
	}
}
