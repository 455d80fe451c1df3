/*
 * Starts MaComponent on a fresh host app context before each test and checks the service it
 * registers: one object answers both MaService types and disappears on stop, it decodes a QR code
 * from an NV21 camera frame and an EAN-13 code from a YuvImage, and showLandingPage either starts
 * an activity or reports a failure code. The frames are built in memory by frame(), which draws a
 * ZXing BitMatrix into the luma plane of a WIDTH by HEIGHT NV21 buffer, so the decode test depends
 * on frame() and on the camera using the same size.
 */
package com.taobao.tae.sdk.ma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.webview.UiSettings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taobao.ma.core.Ma;
import com.taobao.tae.sdk.Host;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The barcode plug-in's service, registered at start, decodes frames and opens the pages of codes. */
@RunWith(RobolectricTestRunner.class)
public class MaComponentTest {

	/**
	 * Used both as the camera preview size and as the size of each frame built by frame(), so the
	 * two always match.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	private AppContext appContext;
	private MaComponent component;

	@Before
	public void start() {
		// No stored AMap key is needed here; Host still gives the context the app key "app-key"
		// that the config is checked against.
		appContext = Host.newAppContext(null);
		component = new MaComponent();
		component.start(appContext, new PluginContext(null));
	}

	@Test
	public void registersOneServiceUnderBothTypesUntilStopped() {
		// Looked up with the $isv_scope$ filter here and with no filter below; assertSame shows
		// both types resolve to one instance.
		Object service = appContext.getService(com.taobao.tae.sdk.api.MaService.class, Collections.singletonMap("$isv_scope$", "true"));

		assertSame(service, appContext.getService(com.alibaba.sdk.android.ma.MaService.class, null));
		assertEquals("app-key", Ma.getConfig().appkey);
		// After stop, the lookup returns null, so stop unregisters what start registered.
		component.stop(appContext, new PluginContext(null));
		assertNull(appContext.getService(com.taobao.tae.sdk.api.MaService.class, null));
	}

	@Test
	public void decodesACameraFrameAndAnImage() throws Exception {
		com.taobao.tae.sdk.api.MaService service = appContext.getService(com.taobao.tae.sdk.api.MaService.class, null);
		Camera camera = Camera.open();
		// The preview size and NV21 format are set so the camera passed to decode describes the
		// same 640 by 480 buffer that frame() builds.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		parameters.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(parameters);
		Rect all = new Rect(0, 0, WIDTH, HEIGHT);

		// A 240 by 240 QR matrix is centred at left (640 - 240) / 2 = 200 and top (480 - 240) / 2
		// = 120.
		assertEquals("http://shop.example/item?id=42",
				service.decode(frame(BarcodeFormat.QR_CODE, "http://shop.example/item?id=42", 240, 240), camera, all).getText());
		// A 400 by 160 EAN-13 matrix lands at left 120 and top 160; the null strides leave
		// YuvImage to work them out from the width.
		YuvImage barCode = new YuvImage(frame(BarcodeFormat.EAN_13, "6901234567892", 400, 160), ImageFormat.NV21, WIDTH, HEIGHT, null);
		assertEquals("6901234567892", service.decode(barCode, all).getText());
	}

	@Test
	public void opensTheLandingPageForTaeOrReports501() {
		com.alibaba.sdk.android.ma.MaService service = appContext.getService(com.alibaba.sdk.android.ma.MaService.class, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array, because the lambdas cannot assign a local variable but can write
		// into an array element.
		final int[] failure = { 0 };

		service.showLandingPage(activity, (code, message) -> failure[0] = code, new UiSettings(), "http://shop.example/item?id=42");
		// The URL already has a query, and the started activity's data is that URL with
		// &openType=tae appended.
		assertEquals("http://shop.example/item?id=42&openType=tae", shadowOf(activity).getNextStartedActivity().getDataString());
		service.showLandingPage(activity, (code, message) -> failure[0] = code, new UiSettings(), "");
		// An empty URL makes the callback receive 501.
		assertEquals(501, failure[0]);
		// getNextStartedActivity consumes the activity found above, so null here means the second
		// call started none.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** An NV21 frame (white, grey chroma) with the code drawn in its middle. */
	private static byte[] frame(BarcodeFormat format, String text, int width, int height) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
		// For 640 by 480, the luma plane is 307200 bytes and the chroma half as many again,
		// 153600, giving 460800 bytes.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// The first fill makes the whole buffer white; this one overwrites only the chroma bytes
		// after the luma plane.
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		// Centring the matrix in the frame; for the EAN-13 case (640 - 400) / 2 = 120.
		int left = (WIDTH - matrix.getWidth()) / 2;
		int top = (HEIGHT - matrix.getHeight()) / 2;
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Only set modules are written, as black luma at row (top + y) times WIDTH
					// plus column left + x; the chroma bytes stay 128.
					frame[(top + y) * WIDTH + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
