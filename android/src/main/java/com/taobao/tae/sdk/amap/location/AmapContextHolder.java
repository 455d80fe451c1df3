package com.taobao.tae.sdk.amap.location;

import android.content.Context;

import com.alibaba.sdk.android.executor.ExecutorService;

/**
 * What LocationComponent takes from the host at start and AmapLocationProvider uses: the Android
 * context and the host's executor.
 */
public final class AmapContextHolder {

	public static Context androidContext;

	public static ExecutorService executorService;

	private AmapContextHolder() {
	}
}
