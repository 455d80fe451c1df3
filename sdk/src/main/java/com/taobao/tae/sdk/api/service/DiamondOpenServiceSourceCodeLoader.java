/*
 * Finds the stored source text of an open service. The group ID is built from the environment
 * mode, and the data ID from site, service name and language. Both keys are passed to
 * Configs.getDiamondContent, whose result, possibly null, is returned unchanged.
 */
package com.taobao.tae.sdk.api.service;

import com.taobao.tae.sdk.api.config.Configs;

import javax.annotation.Nullable;

public class DiamondOpenServiceSourceCodeLoader implements OpenServiceSourceCodeLoader {

	/**
	 * The single %s is filled by getMode with "online" or "dev".
	 */
	public static final String OPEN_SERVICE_SOURCE_CODE_DIAMOND_GROUP_ID_FORMAT_PATTERN = "com.taobao.tae.open.service.%s";

	/**
	 * For example, site 12, service "foo" and language "groovy" give the data ID "12-foo.groovy".
	 */
	public static final String OPEN_SERVICE_SOURCE_CODE_DIAMOND_DATA_ID_FORMAT_PATTERN = "%d-%s.%s";

	protected static String getMode(boolean isOnlineEnvironment) {
		return (isOnlineEnvironment) ? "online" : "dev";
	}

	protected static String createGroupID(boolean isOnlineEnvironment) {
		String mode = getMode(isOnlineEnvironment);
		return String.format(OPEN_SERVICE_SOURCE_CODE_DIAMOND_GROUP_ID_FORMAT_PATTERN, mode);
	}

	protected static String createDataID(int siteID, String serviceName, String language) {
		return String.format(OPEN_SERVICE_SOURCE_CODE_DIAMOND_DATA_ID_FORMAT_PATTERN, siteID, serviceName, language);
	}

	@Nullable
	public String getSource(int siteID, String serviceName, String language, boolean isOnlineEnvironment) {
		String groupID = createGroupID(isOnlineEnvironment);
		String dateID = createDataID(siteID, serviceName, language);
		// A null result is read by OpenServiceProxyMethodInvoker as no source in this language,
		// and it moves on to the next language.
		return Configs.getDiamondContent(groupID, dateID);
	}

}
