/*
 * Fetches a service's source text for a site, language and environment; null means none.
 */
package com.taobao.tae.sdk.api.service;

import javax.annotation.Nullable;

public interface OpenServiceSourceCodeLoader {
	@Nullable
	String getSource(int siteID, String serviceName, String language, boolean isOnlineEnvironment);
}
