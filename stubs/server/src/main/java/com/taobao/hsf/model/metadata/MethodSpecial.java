/* Stand-in for the HSF RPC client (not served by any registry): the settings of one method of a consumer, which no provider here ever reads. */
package com.taobao.hsf.model.metadata;

public class MethodSpecial {

	public void setMethodName(String methodName) {
	}

	public void setClientTimeout(long clientTimeout) {
	}
}
