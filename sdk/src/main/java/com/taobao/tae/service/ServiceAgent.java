/*
 * Contract for agents that dispatch named method calls and expose an inject object.
 */
package com.taobao.tae.service;

public interface ServiceAgent {

	public Object invoke(String methodName, Object[] args);

	public Object getInjectObject();

	public void close();

	public void open();
	public void destroy();

}
