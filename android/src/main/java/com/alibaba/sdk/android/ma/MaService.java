/*
 * Declares a scanning service that opens a medicine or landing web page for a scanned code, and
 * decodes a camera frame or a YUV image, limited to a rectangle, into a MaResult.
 */
package com.alibaba.sdk.android.ma;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.webview.UiSettings;
import com.taobao.ma.common.result.MaResult;

public interface MaService {
    void showMedicinePage(Activity activity, FailureCallback failureCallback, UiSettings uiSettings, String barcode);

    void showLandingPage(Activity activity, FailureCallback failureCallback, UiSettings uiSettings, String qrcode);

    MaResult decode(byte[] data, Camera camera, Rect rect);

    MaResult decode(YuvImage image, Rect rect);
}
