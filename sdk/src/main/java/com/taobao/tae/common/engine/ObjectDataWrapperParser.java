/*
 * Declares parsing of a named string value, or of each element of an array, list, set or map of
 * strings, into ObjectDataWrapper values returned in a container of the same shape.
 */
package com.taobao.tae.common.engine;

import com.taobao.hsf.ndi.model.ObjectDataWrapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface ObjectDataWrapperParser {
	public abstract ObjectDataWrapper parse(String name,
			String value);

	public abstract ObjectDataWrapper[] parse(String name,
			String[] values);

	public abstract List<ObjectDataWrapper> parse(String name,
			List<String> values);

	public abstract Set<ObjectDataWrapper> parse(String name,
			Set<String> values);

	public abstract Map<Object, ObjectDataWrapper> parse(String name,
			Map<Object, String> values);
}
