/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): a decoded code: its kind (the ZXing format name) and its text. */
package com.taobao.ma.common.result;

public class MaResult {

	private final String type;
	private final String text;

	public MaResult(String type, String text) {
		this.type = type;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return type + ":" + text;
	}
}
