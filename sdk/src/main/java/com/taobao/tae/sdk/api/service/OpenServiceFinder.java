/*
 * Contract for resolving a service name to a non-null open service object.
 */
package com.taobao.tae.sdk.api.service;

import javax.annotation.Nonnull;

public interface OpenServiceFinder {
	String CONTEXT_NAME = "openService";

	@Nonnull
	Object get(String serviceName) throws IllegalStateException;
}
