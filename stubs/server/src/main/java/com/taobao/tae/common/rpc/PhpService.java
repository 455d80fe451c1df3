/* Stand-in for the platform's remote PHP service (a server that can't be had here): runs a service method of an app elsewhere. */
package com.taobao.tae.common.rpc;

public interface PhpService {

	Object invoke(Object context, String uniqueAppName, String uniqueServiceName, String methodName, Object[] args);
}
