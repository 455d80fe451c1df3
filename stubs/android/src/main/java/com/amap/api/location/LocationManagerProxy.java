/* Stand-in for the AMap SDK (not served by any registry): the location service, handing on to Android's LocationManager ("lbs" is the network provider).
 * It needs the AMap key: the one written into c.a, else the manifest's com.amap.api.v2.apikey. */
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.core.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps each AMapLocationListener in an Android LocationListener and keeps the pair in a map, so
 * removeUpdates can cancel that same wrapper. Fixes arrive on the main looper as AMapLocation
 * objects, a negative minTime is raised to 0, and a call to getInstance with a different Context
 * replaces the shared instance.
 */
public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new ConcurrentHashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (apiKey() == null) {
			throw new IllegalStateException("No AMap key");
		}
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, locationListener);
		locationManager.requestLocationUpdates(androidProvider(provider), Math.max(0L, minTime), minDistance, locationListener,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener locationListener = listeners.remove(listener);
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public AMapLocation getLastKnownLocation(String provider) {
		Location location = locationManager.getLastKnownLocation(androidProvider(provider));
		return location == null ? null : new AMapLocation(location);
	}

	private static String androidProvider(String provider) {
		return "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}

	private String apiKey() {
		if (c.a != null) {
			return c.a;
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString("com.amap.api.v2.apikey");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
