/* Stand-in for the host Android SDK that loads the plug-ins (not rebuilt here): the service that gives the device's location. */
package com.alibaba.sdk.android.location;

import android.location.Location;

public interface LocationServiceProvider {

	Location requestSingleLocationUpdate();

	Location getLastKnownLocation();
}
