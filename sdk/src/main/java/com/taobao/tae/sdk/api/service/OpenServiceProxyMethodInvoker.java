/*
 * Turns a method call on an OpenServiceProxy into script execution. It walks the languages Configs
 * lists as supported for the proxy's site. For each one it asks the first discovered source loader
 * for the service's source, and it runs the first source found with the invoker registered for
 * that language. Invokers are discovered once at construction and keyed by their lower-cased
 * engine language name.
 */
package com.taobao.tae.sdk.api.service;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ServiceLoaderUtil;
import com.taobao.tae.sdk.api.config.Configs;

import java.util.List;
import java.util.Map;

public class OpenServiceProxyMethodInvoker {
	private final OpenServiceSourceCodeLoader openServiceSourceCodeLoader = ServiceLoaderUtil
			.loadFirstService(OpenServiceSourceCodeLoader.class);
	private final Map<String, OpenServiceMethodInvoker> openServiceMethodInvokersMap = Maps.newHashMap();

	public OpenServiceProxyMethodInvoker() {
		List<OpenServiceMethodInvoker> openServiceMethodInvokersList = ServiceLoaderUtil
				.loadServicesList(OpenServiceMethodInvoker.class);
		for (OpenServiceMethodInvoker openServiceMethodInvoker : openServiceMethodInvokersList) {
			String language = openServiceMethodInvoker.getEngineLanguage().name().toLowerCase();
			// If two discovered invokers report the same language, the later one in the list
			// replaces the earlier.
			this.openServiceMethodInvokersMap.put(language, openServiceMethodInvoker);
		}
	}

	public Object invoke(OpenServiceProxy openServiceProxy, String methodName, Object... args) throws Exception {
		final int siteID = openServiceProxy.getSiteID();
		final String serviceName = openServiceProxy.getServiceName();
		final boolean isOnlineEnvironment = openServiceProxy.isOnlineEnvironment();
		String sourceCode = null;
		OpenServiceMethodInvoker openServiceMethodInvoker;
		Object returnValue = null;
		// Which language wins, when several have source, depends on the iteration order of the
		// returned set.
		for (String language : Configs.getSupportedEngineLanguagesSet(siteID)) {
			sourceCode = openServiceSourceCodeLoader.getSource(siteID, serviceName, language, isOnlineEnvironment);
			if (sourceCode != null) {
				openServiceMethodInvoker = getOpenServiceMethodInvoker(language);
				// Only the first language with non-null source is run; the later ones are never
				// queried.
				returnValue = openServiceMethodInvoker.invoke(sourceCode, methodName, args);
				break;
			}
		}
		// The result is null both when no language has source and when the invoked method itself
		// returns null.
		return returnValue;
	}

	private OpenServiceMethodInvoker getOpenServiceMethodInvoker(String language) {
		OpenServiceMethodInvoker openServiceMethodInvoker = this.openServiceMethodInvokersMap.get(language);
		if (openServiceMethodInvoker == null) {
			// A language that has source but no registered invoker fails here, instead of falling
			// through to the next language.
			throw new NullPointerException();
		}
		return openServiceMethodInvoker;
	}
}
