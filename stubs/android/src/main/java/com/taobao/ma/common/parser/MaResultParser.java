/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): a parser of one kind of code, by the ZXing formats it reads. */
package com.taobao.ma.common.parser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taobao.ma.common.result.MaResult;

import java.util.Collection;

public abstract class MaResultParser {

	public abstract Collection<BarcodeFormat> getFormats();

	public MaResult parse(Result result) {
		return getFormats().contains(result.getBarcodeFormat()) ? new MaResult(result.getBarcodeFormat().name(), result.getText()) : null;
	}
}
