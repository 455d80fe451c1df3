/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): turns a camera preview frame into an image. */
package com.taobao.ma.analyze.helper;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

public final class MaAnalyzeHelper {

	private MaAnalyzeHelper() {
	}

	/** The frame as a YuvImage of the camera's preview size, or null for another format or too few bytes. */
	public static YuvImage buildYuvImage(byte[] data, Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		int format = parameters.getPreviewFormat();
		if (data == null || size == null || (format != ImageFormat.NV21 && format != ImageFormat.YUY2)
				|| data.length < size.width * size.height * ImageFormat.getBitsPerPixel(format) / 8) {
			return null;
		}
		return new YuvImage(data, format, size.width, size.height, null);
	}
}
