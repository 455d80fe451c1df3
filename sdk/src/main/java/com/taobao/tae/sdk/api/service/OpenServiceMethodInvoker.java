/*
 * Runs a named method from source text in the single engine language that getEngineLanguage
 * reports.
 */
package com.taobao.tae.sdk.api.service;

import com.taobao.tae.sdk.api.engine.EngineLanguage;

import javax.annotation.Nonnull;

public interface OpenServiceMethodInvoker {
	Object invoke(String sourceCode, String methodName, Object... args) throws Exception;

	@Nonnull
	EngineLanguage getEngineLanguage();
}
