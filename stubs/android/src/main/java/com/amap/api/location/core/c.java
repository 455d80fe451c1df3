/* Stand-in for the AMap SDK (not served by any registry): the holder of the location key, which the plug-in writes and LocationManagerProxy reads. */
package com.amap.api.location.core;

public class c {

	public static String a;
}
