/*
 * Supplies Groovy variables without Spring. Explicitly set variables come first, then a
 * TaeServiceHome service of that name, allowed only when the thread's TaeContext is absent, has no
 * allow-list, or lists the name. One shared instance is used, and a name resolving to nothing
 * throws MissingPropertyException.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.engine.TaeServiceHome;

import groovy.lang.Binding;
import groovy.lang.MissingPropertyException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 适用不带spring的binding，通过TaeServiceHome提供系统bean
 * 
 * 
 */
public class TaeServiceHomeBinding extends Binding {

	private static TaeServiceHomeBinding instance = new TaeServiceHomeBinding(); 
	
	public static TaeServiceHomeBinding getInstance() {
		return instance;
	}

	private TaeServiceHomeBinding(){
	}
	
	/**
	 * Synchronized and kept in insertion order; a name stored with a null value falls through to
	 * the service lookup.
	 */
	private Map<String,Object> variables = Collections.synchronizedMap(new LinkedHashMap<String,Object>());
	
	@Override
    public Object getVariable(String name) {
		Object result = variables.get(name);
		if (result != null)return result;
		
		TaeContext taeContext = TaeContext.getThreadLocalInstance();
		Set<String> allowServiceNames = (taeContext==null)?null:taeContext.getAllowServiceNames();
		if (allowServiceNames == null || allowServiceNames.contains(name))
			result = TaeServiceHome.getInstance().getService(name);
		
		if (result == null){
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
		// Returns the live map, holding only explicitly set variables and never services resolved
		// on demand.
		return variables;
	}
}
