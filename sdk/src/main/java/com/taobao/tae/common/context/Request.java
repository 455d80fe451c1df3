package com.taobao.tae.common.context;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of the request a page runs for, kept apart from the servlet request.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String[]> parameters;

	public Request(Map<String, String[]> parameters) {
		this.parameters = new LinkedHashMap<String, String[]>(parameters);
	}

	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	/** The first value of the parameter, or null. */
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}
}
