/*
 * Service agent whose definition is Groovy source: each new definition delivered through the
 * HSFServiceAgent listener is compiled into an object that is given a reference back to this
 * agent, and invoke dispatches calls to it by method name. invoke records ALL, SUCC or FAIL
 * statistics in the thread's TaeContext and turns ArrayValue arguments into ordered maps before
 * dispatch.
 */
package com.taobao.tae.service;

import com.caucho.quercus.env.ArrayValue;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.strategy.stats.TaeStatLog;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroovyHsfServiceAagent extends HSFServiceAgent {
	private static final Log log = LogFactory.getLog(GroovyHsfServiceAagent.class);

	/**
	 * May be replaced by create while invoke reads it, hence volatile.
	 */
	private volatile GroovyObject groovyObject;

	public GroovyHsfServiceAagent(String serviceName) {
		super(serviceName);
		init();
	}

	@Override
	protected Object create(String hsfServiceDefStr) {
		// A new loader per definition, so each reload compiles into its own class loader.
		GroovyClassLoader loader = new GroovyClassLoader();
		try {
			Class<?> scriptClass = loader.parseClass(hsfServiceDefStr);
			groovyObject = (GroovyObject) scriptClass.newInstance();
			groovyObject.setProperty("hsfServiceAgent", this);
			return groovyObject;
		} catch (Exception e) {
			log.error("creat groovy hsf service agent failed. serviceName:" + serviceName, e);
			return null;
		}
	}

	@Override
	public Object invoke(String methodName, Object[] args) {
		TaeContext ectx = TaeContext.getThreadLocalInstance();
		TaeStatLog.addStat(ectx, "TAE_SERVICE_INVOKE", "ALL", serviceName);
		if (log.isDebugEnabled()) {
			log.debug(serviceName + "." + methodName + " invoked. args:" + args + ", ctx:" + ectx);
		}
		// Stays null until a definition compiles; a failed compile leaves the previous object in
		// place.
		if (groovyObject == null) {
			log.error("No TaoBao service found for name:" + serviceName);
			throw new IllegalArgumentException("No TaoBao service found for name:" + serviceName);
		}
		// ArrayValue args are replaced in the caller's own array; LinkedHashMap keeps the array's
		// key order.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof ArrayValue) {
				ArrayValue avi = (ArrayValue) args[i];
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) avi.toJavaMap(null, LinkedHashMap.class);
				args[i] = map;
			}
		}
		boolean success = false;
		long time0 = System.currentTimeMillis();
		try {
			Object result = groovyObject.invokeMethod(methodName, args);
			success = true;
			return result;
		} finally {
			// success is set only after invokeMethod returns, so an exception counts as FAIL and
			// still propagates to the caller.
			if (success) {

				long time = System.currentTimeMillis() - time0;
				TaeStatLog.addStatValue2(ectx, "TAE_SERVICE_INVOKE", "SUCC", serviceName, time);
			} else {
				TaeStatLog.addStat(ectx, "TAE_SERVICE_INVOKE", "FAIL", serviceName);
			}
		}
	}

	@Override
	public void open() {

	}

}
