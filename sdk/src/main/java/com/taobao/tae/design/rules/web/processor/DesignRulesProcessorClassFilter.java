/*
 * Accepts a class only if it is non-abstract, implements DesignRulesProcessor and has a public
 * no-argument constructor, so the loader can create it with newInstance.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.commons.util.filter.ClassFilter;

import java.lang.reflect.Modifier;

public class DesignRulesProcessorClassFilter implements ClassFilter {

	@Override
	public boolean accept(Class<?> classObject) {
		int mod = classObject.getModifiers();
		try {
			if (!Modifier.isAbstract(mod)
					&& DesignRulesProcessor.class
							.isAssignableFrom(classObject)
					&& classObject.getConstructor() != null) {
				return true;
			}
		} catch (Exception e) {
			// no public no-arg constructor: not accepted
		}
		return false;
	}

}
