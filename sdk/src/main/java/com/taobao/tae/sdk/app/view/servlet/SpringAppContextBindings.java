/*
 * Bindings for the PHP script context that keep per-request values in a local map and fall back by
 * name to beans of a Spring ApplicationContext. get and containsKey check the local map first and
 * then the context, so a local entry shadows a bean of the same name. Every other operation,
 * including size, keySet, remove and clear, sees only the local entries.
 */
package com.taobao.tae.sdk.app.view.servlet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;

import org.springframework.context.ApplicationContext;

public class SpringAppContextBindings implements Bindings {
	private Map<String, Object> context = new HashMap<String, Object>();
	private ApplicationContext appContext;

	public SpringAppContextBindings(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public Object put(String name, Object value) {
		return context.put(name, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> toMerge) {
		context.putAll(toMerge);
	}

	@Override
	public boolean containsKey(Object key) {
		// Keys are converted with toString, so a null key throws NullPointerException here and in
		// get and remove.
		String name = key.toString();
		return context.containsKey(name) || appContext.containsBean(name);
	}

	@Override
	public Object get(Object key) {
		String name = key.toString();
		if (context.containsKey(name)) {
			return context.get(name);
		}
		if (appContext.containsBean(name)) {
			return appContext.getBean(name);
		}
		return null;
	}

	@Override
	public Object remove(Object key) {
		return context.remove(key.toString());
	}

	@Override
	public int size() {
		return context.size();
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, in line with get being able to return beans even when size is
		// 0.
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		return context.containsValue(value);
	}

	@Override
	public void clear() {
		context.clear();
	}

	@Override
	public Set<String> keySet() {
		return context.keySet();
	}

	@Override
	public Collection<Object> values() {
		return context.values();
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		return context.entrySet();
	}

}
