/*
 * Collects the named objects made available to a request in one map: context, request, response,
 * widget ids and parameters, and server settings. The map is filled through chained setters, each
 * writing under a fixed key constant and returning this. getBindings hands out a read-only view of
 * that same map.
 */
package com.taobao.tae.common.context;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaeBinding implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String Binding_Key_Context = "context";
	public static final String Binding_Key_request = "request";
	public static final String Binding_Key_response = "response";
	
	public static final String BINDING_KEY_widgetId = "widgetId";
	public static final String BINDING_KEY_widgetParams = "widgetParams";
	public static final String BINDING_KEY_componentId = "componentId";
	public static final String BINDING_KEY_loginUserId = "loginUserId";
	
	public static final String BINDING_KEY_cdnServer = "_cdnServer";
	public static final String BINDING_KEY_taeServer = "_taeServer";
	public static final String BINDING_KEY_taeApp = "_taeApp";	

	private static final String Binding_Key_appLog = "appLog";
	public static final String Binding_Key_Backend_Version = "BINDING_KEY_BACKEND_VERSION";
	
	public static final String Binding_Key_page = "_page";
	public static final String Binding_Key_site = "site";
	/**
	 * Backing map for every setter; keys outside the constants can enter through putAll.
	 */
	private Map<String, Object> bindings;

	/**
	 * 获取的binding是不可变的
	 */
	public Map<String, Object> getBindings() {
		// The view is live: values put later through the setters show up in maps already returned.
		return Collections.unmodifiableMap(bindings);
	}

	public TaeBinding() {
		bindings = new HashMap<String, Object>();
	}

	/**
	 * Stores the context together with its request and a fresh Response, so each call replaces all
	 * three keys; ctx must be non-null because getRequest is called on it.
	 */
	public TaeBinding setContext(final Context ctx) {
		bindings.put(Binding_Key_Context, ctx);
		bindings.put(Binding_Key_request, ctx.getRequest());
		bindings.put(Binding_Key_response, new Response());
		return this;
	}
	
	/**
	 * Entries are copied over existing ones, so a map holding "context" or "widgetId" replaces
	 * what the setters stored.
	 */
	public TaeBinding putAll(Map<String, ? extends Object> params) {
		bindings.putAll(params);
		return this;
	}

	public TaeBinding setWidgetId(final long id) {
		bindings.put(BINDING_KEY_widgetId, id);
		return this;
	}

	public TaeBinding setComponentId(final long id) {
		bindings.put(BINDING_KEY_componentId, id);
		return this;
	}
	public TaeBinding setTaeServer(final String server) {
		bindings.put(BINDING_KEY_taeServer, server);
		return this;
	}
	public TaeBinding setCdnServer(final String server) {
		bindings.put(BINDING_KEY_cdnServer, server);
		return this;
	}

	public TaeBinding setAppLog(final Object logObject) {
		bindings.put(Binding_Key_appLog, logObject);
		return this;
	}

	public TaeBinding setTaeApp(final Object logObject) {
		bindings.put(BINDING_KEY_taeApp, logObject);
		return this;
	}
	
	public TaeBinding setWidgetParams(Map<String, String> widgetParams) {
        bindings.put(BINDING_KEY_widgetParams, widgetParams);
        return this;
    }

}
