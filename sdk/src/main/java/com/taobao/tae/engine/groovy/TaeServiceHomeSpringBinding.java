/*
 * Resolves Groovy variables in three steps: explicitly set variables, then TaeServiceHome services
 * allowed by the thread's TaeContext allow-list, then beans from the injected Spring
 * ApplicationContext unless the context switches that lookup off. A name found only as a Spring
 * bean is logged at info level, and a name found nowhere throws MissingPropertyException.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.engine.TaeServiceHome;

import groovy.lang.Binding;
import groovy.lang.MissingPropertyException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 使用spring的binding，可通过TaeServiceHome 和 spring ApplicationContext绑定系统环境bean
 * 
 * 
 */
public class TaeServiceHomeSpringBinding extends Binding implements
		ApplicationContextAware {
	private static final Log log = LogFactory
			.getLog(TaeServiceHomeSpringBinding.class);

	@SuppressWarnings("rawtypes")
	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Explicit variables in insertion order, returned live by getVariables.
	 */
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	@Override
	public Object getVariable(String name) {
		Object result = variables.get(name);
		if (result != null)
			return result;

		TaeContext taeContext = TaeContext.getThreadLocalInstance();
		// With no TaeContext on the thread, both the allow-list and the Spring switch are null, so
		// every service and bean name is open. For example, an allow-list of {"userService"}
		// admits only that service, though a bean of another name can still match.
		Set<String> allowServiceNames = (taeContext == null) ? null
				: taeContext.getAllowServiceNames();
		if (allowServiceNames == null || allowServiceNames.contains(name))
			result = TaeServiceHome.getInstance().getService(name);

		if (result == null) {
			/*
			 * 由于有些rpc方法的参数可能与spring特定bean重复，添加开关，可以通过ctx来传入
			 */
			Boolean allowGlobalSpringContext = (taeContext == null) ? null
					: taeContext.getAllowGlobalSpringContext();
			// Reaching the bean lookup requires applicationContext to have been injected by
			// Spring.
			if (allowGlobalSpringContext == null
					|| allowGlobalSpringContext) {
				// spring容器
				if (applicationContext.containsBean(name))
					result = applicationContext.getBean(name);
			}
			if (result != null) {
				log.info("spring bean " + name + " used in groovy");
			}
		}

		if (result == null) {
			throw new MissingPropertyException(name, this.getClass());
		}
		return result;
	}

	@Override
	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map getVariables() {
		return variables;
	}
}
