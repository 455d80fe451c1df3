/* Stand-in for the AMap SDK (not served by any registry): the holder of the 2D map key, which the plug-in writes. */
package com.amap.api.mapcore2d;

public class da {

	public static String d;
}
