/* Stand-in for the HSF RPC client (not served by any registry): an object of a class the caller lacks, as its class name and field values. */
package com.taobao.hsf.ndi.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectDataWrapper {

	private final String className;
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public ObjectDataWrapper(String className) {
		this.className = className;
	}

	public void setField(String name, Object value) {
		fields.put(name, value);
	}
}
