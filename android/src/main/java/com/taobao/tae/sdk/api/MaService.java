/*
 * Declares the same four scanning operations as com.alibaba.sdk.android.ma.MaService.
 * MaServiceImpl implements both interfaces and MaComponent registers one instance under both
 * types, so callers of either package reach the same object.
 */
package com.taobao.tae.sdk.api;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.webview.UiSettings;
import com.taobao.ma.common.result.MaResult;

public interface MaService {
	public void showMedicinePage(Activity activity,
			FailureCallback failureCallback, UiSettings uiSettings,
			String barcode);
	
	public void showLandingPage(Activity activity,
			FailureCallback failureCallback, UiSettings uiSettings,
			String qrcode);
	
	public MaResult decode(byte[] data, android.hardware.Camera camera, Rect rect);
	
	public MaResult decode(YuvImage yuvImage, Rect rect);
}
