/* Stand-in for the platform's remote PHP service (a server that can't be had here): the filter that routes its calls to an app's addresses. */
package com.taobao.tae.common.rpc;

public final class AppPhpServiceAddressFilter {

	private static volatile boolean registered;

	private AppPhpServiceAddressFilter() {
	}

	public static void registerFilter() {
		registered = true;
	}
}
