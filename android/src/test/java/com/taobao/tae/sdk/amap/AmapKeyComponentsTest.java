/*
 * Starts each AMap plug-in on a fresh host app context from Host and checks which key it takes by
 * reading the static field da.d after the 2D map plug-in starts and d.i after the services plug-in
 * starts. Each test first checks that a start with neither a stored nor a manifest key is refused,
 * then sets a manifest key for the rest of the test to show which source wins.
 */
package com.taobao.tae.sdk.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.amap.api.mapcore2d.da;
import com.amap.api.services.core.d;
import com.taobao.tae.sdk.Host;
import com.taobao.tae.sdk.amap.map2d.Map2DComponent;
import com.taobao.tae.sdk.amap.services.MapServicesComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 2D map plug-in takes the manifest's key before the store's, the services plug-in the store's first. */
@RunWith(RobolectricTestRunner.class)
public class AmapKeyComponentsTest {

	@Before
	public void noKeyYet() {
		// Both fields are static and outlive a test, so they are cleared here to keep one test's
		// key out of the next test's asserts.
		da.d = null;
		d.i = null;
	}

	@Test
	public void map2DTakesTheManifestKeyFirst() {
		refusesWithoutAKey(new Map2DComponent());
		start(new Map2DComponent(), "stored-key");
		assertEquals("stored-key", da.d);

		// Cleared so that the null check below reflects only the second start.
		da.d = null;
		Host.setManifestAmapKey("manifest-key");
		start(new Map2DComponent(), "stored-key");
		// With the manifest key present, the stored key is not written, so da.d stays null.
		assertNull(da.d);
	}

	@Test
	public void servicesTakeTheStoredKeyFirst() {
		refusesWithoutAKey(new MapServicesComponent());
		Host.setManifestAmapKey("manifest-key");
		start(new MapServicesComponent(), null);
		// A manifest key alone lets start succeed, and d.i is left null.
		assertNull(d.i);

		start(new MapServicesComponent(), "stored-key");
		// The stored key is written even while the manifest key is still set.
		assertEquals("stored-key", d.i);
	}

	private static void start(PluginLifecycleAdapter component, String storedKey) {
		component.start(Host.newAppContext(storedKey), new PluginContext(null));
	}

	private static void refusesWithoutAKey(PluginLifecycleAdapter component) {
		try {
			start(component, null);
			// Reached only if start returns normally instead of throwing.
			fail();
		} catch (PluginLifecycleException expected) {
			assertEquals("Unable to read amap key from the store", expected.getMessage());
		}
	}
}
