/*
 * Implements both MaService interfaces in one class. The page methods turn a scanned code into a
 * URL through the Ma business APIs and pass it to openUrl, which tags it and opens it with the
 * injected web page service. The decode methods register the MaBarParSer and MaQrParSer result
 * parsers, then run MaAnalyzeAPI.decode.
 */
package com.taobao.tae.sdk.ma;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.web.H5WebPageService;
import com.alibaba.sdk.android.webview.UiSettings;
import com.taobao.ma.analyze.api.MaAnalyzeAPI;
import com.taobao.ma.analyze.helper.MaAnalyzeHelper;
import com.taobao.ma.bar.business.api.MaBarMedicineAPI;
import com.taobao.ma.bar.business.api.MaBarShoppingAPI;
import com.taobao.ma.bar.parser.MaBarParSer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.qr.parser.MaQrParSer;

public final class MaServiceImpl implements
		com.alibaba.sdk.android.ma.MaService,
		com.taobao.tae.sdk.api.MaService {

	private H5WebPageService webPageService;

	public MaServiceImpl(H5WebPageService webPageService) {
		this.webPageService = webPageService;
	}

	@Override
	public final void showMedicinePage(Activity activity,
			FailureCallback failureCallback, UiSettings uiSettings,
			String barcode) {
		String url = MaBarMedicineAPI.getMedicinePageUrl(barcode);
		openUrl(activity, failureCallback, uiSettings, url);
	}

	@Override
	public final void showLandingPage(Activity activity,
			FailureCallback failureCallback, UiSettings uiSettings,
			String qrcode) {
		String url = MaBarShoppingAPI.getLandingPageUrl(qrcode);
		openUrl(activity, failureCallback, uiSettings, url);
	}

	@Override
	public final MaResult decode(byte[] data, Camera camera, Rect rect) {
		YuvImage yuvImage = MaAnalyzeHelper.buildYuvImage(data, camera);

		// When the helper builds no image, the call returns null before any parser is registered
		// or decoding runs.
		if (yuvImage == null) {
			return null;
		}

		// Both parsers are registered again on every call, in the same order as in the other
		// overload.
		MaAnalyzeAPI.registerResultParser(new MaBarParSer());
		MaAnalyzeAPI.registerResultParser(new MaQrParSer());
		return MaAnalyzeAPI.decode(yuvImage, rect);
	}

	@Override
	public final MaResult decode(YuvImage yuvImage, Rect rect) {
		MaAnalyzeAPI.registerResultParser(new MaBarParSer());
		MaAnalyzeAPI.registerResultParser(new MaQrParSer());
		return MaAnalyzeAPI.decode(yuvImage, rect);
	}

	private void openUrl(Activity activity, FailureCallback failureCallback,
			UiSettings uiSettings, String url) {
		// A null or empty URL is reported to the callback with code 501 and never reaches the web
		// page service.
		if (TextUtils.isEmpty(url)) {
			CommonUtils.onFailure(failureCallback,
					ResultCode.create(501));
			return;
		}
		// Adds openType=tae after any existing query, so a URL whose query is a=1 ends with
		// a=1&openType=tae.
		Uri uri = Uri.parse(url).buildUpon()
				.appendQueryParameter("openType", "tae").build();
		webPageService.showPage(activity, failureCallback, uiSettings,
				uri.toString());
	}
}
