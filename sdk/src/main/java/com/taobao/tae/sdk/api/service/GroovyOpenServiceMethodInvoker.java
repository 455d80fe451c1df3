/*
 * Runs a method from Groovy source text. The source is compiled into a class, and the class is
 * cached under the full source text, so identical text is compiled once in the normal case. Each
 * call then creates a new instance through its no-argument constructor and invokes the named
 * method with the given arguments.
 */
package com.taobao.tae.sdk.api.service;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.engine.EngineLanguage;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.codehaus.groovy.runtime.InvokerHelper;

public class GroovyOpenServiceMethodInvoker implements OpenServiceMethodInvoker {
	/**
	 * All compiled service classes are defined by this one loader.
	 */
	private final GroovyClassLoader groovyClassLoader = new GroovyClassLoader();
	private final ConcurrentMap<String, Class<?>> groovyClassesCache = Maps.newConcurrentMap();

	public Object invoke(String sourceCode, String methodName, Object... args) throws Exception {
		final Class<?> scriptClass = getScriptClass(sourceCode);
		// A fresh instance per call means no instance state carries from one invocation to the
		// next.
		final Object object = InvokerHelper.invokeNoArgumentsConstructorOf(scriptClass);
		return InvokerHelper.invokeMethod(object, methodName, args);
	}

	private Class<?> getScriptClass(String sourceCode) {
		Class<?> scriptClass = groovyClassesCache.get(sourceCode);
		if (scriptClass == null) {
			// The source text serves as both the script body and its name, with an empty code
			// base.
			final GroovyCodeSource groovyCodeSource = new GroovyCodeSource(sourceCode, sourceCode, "");
			scriptClass = groovyClassLoader.parseClass(groovyCodeSource);
			// If two threads compile the same text at once, the first class stored stays cached,
			// but each thread still returns the class it compiled itself.
			groovyClassesCache.putIfAbsent(sourceCode, scriptClass);
		}
		return scriptClass;
	}

	@Nonnull
	public EngineLanguage getEngineLanguage() {
		return EngineLanguage.GROOVY;
	}
}
