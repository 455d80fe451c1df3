/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): the landing page of a QR code: the code itself when it is a web address, else the shopping page of the
 * code (base: system property ma.landing.page.url). */
package com.taobao.ma.bar.business.api;

import android.net.Uri;
import android.text.TextUtils;

public final class MaBarShoppingAPI {

	private MaBarShoppingAPI() {
	}

	/** Null for a blank code. */
	public static String getLandingPageUrl(String qrcode) {
		if (TextUtils.isEmpty(qrcode) || qrcode.trim().isEmpty()) {
			return null;
		}
		String code = qrcode.trim();
		if (code.startsWith("http://") || code.startsWith("https://")) {
			return code;
		}
		return Uri.parse(System.getProperty("ma.landing.page.url", "http://ma.localhost/landing")).buildUpon()
				.appendQueryParameter("qrcode", code).build().toString();
	}
}
