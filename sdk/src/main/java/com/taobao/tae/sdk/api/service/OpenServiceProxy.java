/*
 * Holds a site ID, service name and environment flag, all fixed at construction.
 * OpenServiceProxyMethodInvoker reads them through the protected getters to find and run the
 * service's source.
 */
package com.taobao.tae.sdk.api.service;

public class OpenServiceProxy {
	private final int siteID;
	private final String serviceName;
	private final boolean isOnlineEnvironment;

	public OpenServiceProxy(int siteID, String serviceName, boolean isOnlineEnvironment) {
		this.siteID = siteID;
		this.serviceName = serviceName;
		this.isOnlineEnvironment = isOnlineEnvironment;
	}

	protected int getSiteID() {
		return siteID;
	}

	protected String getServiceName() {
		return serviceName;
	}

	protected boolean isOnlineEnvironment() {
		return isOnlineEnvironment;
	}
}
