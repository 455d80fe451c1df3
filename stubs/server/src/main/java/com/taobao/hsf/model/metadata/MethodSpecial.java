/* Stand-in for the HSF RPC client (not served by any registry): the settings of one method of a consumer. */
package com.taobao.hsf.model.metadata;

public class MethodSpecial {

	private String methodName;
	private long clientTimeout;

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setClientTimeout(long clientTimeout) {
		this.clientTimeout = clientTimeout;
	}
}
