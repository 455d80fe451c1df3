/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): shows a web page, here by starting the activity that views its URL. */
package com.alibaba.sdk.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.webview.UiSettings;

public class H5WebPageService {

	public void showPage(Activity activity, FailureCallback failureCallback, UiSettings uiSettings, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
