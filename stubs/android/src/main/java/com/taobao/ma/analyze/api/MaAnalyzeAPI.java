/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): decodes the codes of a camera frame with ZXing, by the registered parsers (one of each kind). */
package com.taobao.ma.analyze.api;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taobao.ma.common.parser.MaResultParser;
import com.taobao.ma.common.result.MaResult;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MaAnalyzeAPI {

	private static final Map<Class<?>, MaResultParser> parsers = new LinkedHashMap<Class<?>, MaResultParser>();

	private MaAnalyzeAPI() {
	}

	public static synchronized void registerResultParser(MaResultParser parser) {
		parsers.put(parser.getClass(), parser);
	}

	/** The code in the rectangle of the frame, or null when none of the registered kinds is found there. */
	public static synchronized MaResult decode(YuvImage yuvImage, Rect rect) {
		Set<BarcodeFormat> formats = new LinkedHashSet<BarcodeFormat>();
		for (MaResultParser parser : parsers.values()) {
			formats.addAll(parser.getFormats());
		}
		if (formats.isEmpty() || rect.isEmpty()) {
			return null;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance(yuvImage), yuvImage.getWidth(),
				yuvImage.getHeight(), rect.left, rect.top, rect.width(), rect.height(), false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			for (MaResultParser parser : parsers.values()) {
				MaResult maResult = parser.parse(result);
				if (maResult != null) {
					return maResult;
				}
			}
			return null;
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The Y plane: NV21 holds it first, YUY2 in every other byte. */
	private static byte[] luminance(YuvImage yuvImage) {
		byte[] data = yuvImage.getYuvData();
		if (yuvImage.getYuvFormat() != ImageFormat.YUY2) {
			return data;
		}
		byte[] y = new byte[yuvImage.getWidth() * yuvImage.getHeight()];
		for (int i = 0; i < y.length; i++) {
			y[i] = data[2 * i];
		}
		return y;
	}
}
