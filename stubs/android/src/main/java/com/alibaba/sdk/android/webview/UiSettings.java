/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): how a web page is shown. */
package com.alibaba.sdk.android.webview;

public class UiSettings {
}
