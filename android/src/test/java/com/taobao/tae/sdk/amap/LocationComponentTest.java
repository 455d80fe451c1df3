/*
 * Starts LocationComponent on a host app context and checks the three outcomes of its key lookup:
 * a stored key is written to c.a, a manifest key alone is accepted without writing c.a, and no key
 * at all is refused with a PluginLifecycleException. The first test also drives a simulated fix
 * through Robolectric's LocationManager and reads it back through the LocationServiceProvider the
 * component registered, so the key check and the provider check share one start.
 */
package com.taobao.tae.sdk.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.amap.api.location.core.c;
import com.taobao.tae.sdk.Host;
import com.taobao.tae.sdk.amap.location.LocationComponent;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location plug-in takes the AMap key from the store or the manifest and registers its provider. */
@RunWith(RobolectricTestRunner.class)
public class LocationComponentTest {

	/**
	 * Carries no plug-in settings; the second test builds its own PluginContext with
	 * disableLocationServiceProvider to turn registration off.
	 */
	private static final PluginContext PLUGIN = new PluginContext(null);

	@Before
	public void noKeyYet() {
		// c.a is static, so it is cleared before each test for the assertNull in the second test
		// to mean this start wrote nothing.
		c.a = null;
	}

	@Test
	public void writesTheStoredKeyAndItsProviderAnswersLocationRequests() {
		// The permission is granted before start, so the location requests below run with it in
		// place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppContext appContext = Host.newAppContext("stored-key");
		new LocationComponent().start(appContext, PLUGIN);
		// The lookup filters on location_provider=amap, so the component must register its
		// provider under that value for this to return it.
		LocationServiceProvider provider = appContext.getService(LocationServiceProvider.class, Collections.singletonMap("location_provider", "amap"));
		assertEquals("stored-key", c.a);

		// Runs what start posted to the main looper before the fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix);
		// Lets main-looper work set off by the simulated fix finish before the provider is read.
		shadowOf(Looper.getMainLooper()).idle();

		// Both reads give back the simulated fix: longitude 120.15 here and latitude 30.27 below,
		// within 1e-9.
		assertEquals(120.15, provider.getLastKnownLocation().getLongitude(), 1e-9);
		assertEquals(30.27, provider.requestSingleLocationUpdate().getLatitude(), 1e-9);
	}

	@Test
	public void registersWithAManifestKeyAloneUnlessDisabledAndFailsWithoutAKey() {
		// This refusal must come first, because the manifest key set afterwards stays in place for
		// the rest of the test.
		try {
			new LocationComponent().start(Host.newAppContext(null), PLUGIN);
			fail();
		} catch (PluginLifecycleException expected) {
			assertEquals("Unable to read amap key from the store", expected.getMessage());
		}

		Host.setManifestAmapKey("manifest-key");
		AppContext appContext = Host.newAppContext(null);
		new LocationComponent().start(appContext, PLUGIN);
		assertNotNull(appContext.getService(LocationServiceProvider.class, null));
		// The provider is registered although c.a stays null, so the manifest key is not copied
		// into c.a.
		assertNull(c.a);

		AppContext disabled = Host.newAppContext(null);
		// The manifest key is still set here, so only this setting keeps the provider from being
		// registered.
		new LocationComponent().start(disabled, new PluginContext(Collections.singletonMap("disableLocationServiceProvider", "true")));
		assertNull(disabled.getService(LocationServiceProvider.class, null));
	}
}
