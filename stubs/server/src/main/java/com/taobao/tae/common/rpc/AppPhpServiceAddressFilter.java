/* Stand-in for the platform's remote PHP service (a server that can't be had here): the filter that would route its calls to an app's addresses; with no remote service there is nothing to route. */
package com.taobao.tae.common.rpc;

public final class AppPhpServiceAddressFilter {

	private AppPhpServiceAddressFilter() {
	}

	public static void registerFilter() {
	}
}
