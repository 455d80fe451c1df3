/* Stand-in for the platform's open base API (not in this repository): holds the service center in use. */
package com.taobao.tae.open.base.api;

public final class ServicesCenter {

	private static volatile ServiceCenterOpenApi serviceCenterOpenApi;

	private ServicesCenter() {
	}

	public static void setServiceCenterOpenApi(ServiceCenterOpenApi openApi) {
		serviceCenterOpenApi = openApi;
	}

	public static ServiceCenterOpenApi getServiceCenterOpenApi() {
		return serviceCenterOpenApi;
	}
}
