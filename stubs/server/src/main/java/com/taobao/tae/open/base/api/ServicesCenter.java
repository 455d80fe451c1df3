/* Stand-in for the platform's open base API (not in this repository): where the platform hands over the service center in use. */
package com.taobao.tae.open.base.api;

public final class ServicesCenter {

	private ServicesCenter() {
	}

	/** Takes the service center in use; nothing in this program asks for it back. */
	public static void setServiceCenterOpenApi(ServiceCenterOpenApi openApi) {
	}
}
