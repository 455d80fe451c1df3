/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): hears of a failed call. */
package com.alibaba.sdk.android.callback;

public interface FailureCallback {

	void onFailure(int code, String message);
}
