/*
 * Supplies device locations from the AMap location manager through the SDK's location service
 * interface. Constructing it starts one asynchronous location request. The request is posted to
 * the shared executor's handler, and its listener stores the first fix in lastLocation and then
 * unregisters itself. getLastKnownLocation prefers the manager's cached "lbs" fix and falls back
 * to lastLocation. Both paths read the context and executor held in AmapContextHolder, so those
 * must be set before construction.
 */
package com.taobao.tae.sdk.amap.location;

import android.location.Location;
import android.os.Bundle;

import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.util.TaeSdkLog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AmapLocationProvider implements LocationServiceProvider {

	private static final String TAG = AmapLocationProvider.class.getSimpleName();
	
	/**
	 * Null until the listener receives its first fix, and replaced only by later single-update
	 * requests.
	 */
	Location lastLocation;

	public AmapLocationProvider() {

		try {
			/**
			 * Result of single location update will be stored  into
			 *  <pre>lastLocation</pre>.
			 */
			requestSingleLocationUpdate();
		} catch (Exception e) {
			TaeSdkLog.e(TAG, "Fail to request single location update, the error message is " + e.getMessage());
		}
	}

	@Override
	public Location requestSingleLocationUpdate() {
		final LocationManagerProxy manager = LocationManagerProxy.getInstance(
				AmapContextHolder.androidContext);

		// Registration happens later on the handler, so this call cannot wait for the fix it asks
		// for.
		AmapContextHolder.executorService.postHandlerTask(new Runnable() {
			@Override
			public void run() {
				manager.requestLocationData("lbs",
						-1L, 0f, new AMapLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(AMapLocation location) {
						lastLocation = location;
						// Removing the listener after the first callback is what makes this a
						// single update rather than a continuing subscription.
						manager.removeUpdates(this);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLocationChanged(Location location) {
						lastLocation = location;
						manager.removeUpdates(this);
					}
				});
			}
		});
		// Returns the previous fix, or null on the first call, because the new listener has not
		// yet run.
		return lastLocation;
	}

	@Override
	public Location getLastKnownLocation() {
		AMapLocation location = LocationManagerProxy.getInstance(AmapContextHolder.androidContext)
				.getLastKnownLocation("lbs");
		if (location == null) {
			/**
			 * Normally the last known location will be stored into <pre>lastLocation</pre> during
			 *  on-startup single location update. But we cannot guarantee that it will at that time
			 * and hence not always present.
			 */
			return lastLocation;
		}
		return location;
	}
};
