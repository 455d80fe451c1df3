/* Stand-in for the platform's open base API (not in this repository): the service center that calls the apps' services. */
package com.taobao.tae.open.base.api;

public interface ServiceCenterOpenApi {

	Object invokeTaeService(Object context, String uniqueAppName, String uniqueServiceName, String methodName, Object[] args);
}
