/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): the parser of QR codes. */
package com.taobao.ma.qr.parser;

import com.google.zxing.BarcodeFormat;
import com.taobao.ma.common.parser.MaResultParser;

import java.util.Collection;
import java.util.Collections;

public class MaQrParSer extends MaResultParser {

	@Override
	public Collection<BarcodeFormat> getFormats() {
		return Collections.singleton(BarcodeFormat.QR_CODE);
	}
}
