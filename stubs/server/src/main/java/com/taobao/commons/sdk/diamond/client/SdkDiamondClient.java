/* Stand-in for the outside library com.taobao.commons (not served by any registry): where the SDK reads a Diamond content, here the Diamond stand-in's file. */
package com.taobao.commons.sdk.diamond.client;

import com.taobao.diamond.client.Diamond;

public final class SdkDiamondClient {

	private SdkDiamondClient() {
	}

	public static String getDiamondContentServiceURL(String group, String dataId) {
		return Diamond.contentFile(group, dataId).toURI().toString();
	}
}
