/* Stand-in for the AMap SDK (not served by any registry): the holder of the services key, which the plug-in writes. */
package com.amap.api.services.core;

public class d {

	public static String i;
}
