/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): the parser of bar codes. */
package com.taobao.ma.bar.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.parser.MaResultParser;

import java.util.Arrays;
import java.util.Collection;

public class MaBarParSer extends MaResultParser {

	@Override
	public Collection<BarcodeFormat> getFormats() {
		return Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
				BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF);
	}
}
