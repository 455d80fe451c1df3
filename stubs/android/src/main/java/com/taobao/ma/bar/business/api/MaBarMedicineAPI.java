/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): the page of the medicine of a bar code (base: system property ma.medicine.page.url). */
package com.taobao.ma.bar.business.api;

import android.net.Uri;
import android.text.TextUtils;

public final class MaBarMedicineAPI {

	private MaBarMedicineAPI() {
	}

	/** Null for a blank code. */
	public static String getMedicinePageUrl(String barcode) {
		if (TextUtils.isEmpty(barcode) || barcode.trim().isEmpty()) {
			return null;
		}
		return Uri.parse(System.getProperty("ma.medicine.page.url", "http://ma.localhost/medicine")).buildUpon()
				.appendQueryParameter("barcode", barcode.trim()).build().toString();
	}
}
