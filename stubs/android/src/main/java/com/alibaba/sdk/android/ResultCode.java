/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the code of a failed call. */
package com.alibaba.sdk.android;

public class ResultCode {

	public final int code;

	private ResultCode(int code) {
		this.code = code;
	}

	public static ResultCode create(int code) {
		return new ResultCode(code);
	}
}
