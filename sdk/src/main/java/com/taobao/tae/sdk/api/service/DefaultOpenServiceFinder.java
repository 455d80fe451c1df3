/*
 * Each lookup returns a new OpenServiceProxy. The proxy carries the requested service name, plus
 * the site ID and environment flag fixed when this finder was constructed.
 */
package com.taobao.tae.sdk.api.service;

import javax.annotation.Nonnull;

public class DefaultOpenServiceFinder implements OpenServiceFinder {
	private final int siteID;
	private final boolean isOnlineEnvironment;

	public DefaultOpenServiceFinder(int siteID, boolean isOnlineEnvironment) {
		this.siteID = siteID;
		this.isOnlineEnvironment = isOnlineEnvironment;
	}

	@Nonnull
	public Object get(String serviceName) throws IllegalStateException {
		return new OpenServiceProxy(siteID, serviceName, isOnlineEnvironment);
	}
}
