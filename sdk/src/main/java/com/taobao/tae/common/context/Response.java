/*
 * Holds what a page sets on its response. Each setter only records a value, and status starts at
 * 200. A later setHeader with the same name replaces the earlier value, while the header keeps the
 * position where it was first set.
 */
package com.taobao.tae.common.context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a page sets of its response: content type, charset, headers, status and redirect.
 */
public class Response {

	private String contentType;
	private String charset;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Stays 200 until setStatus is called. The one-argument form leaves any earlier statusMessage
	 * in place.
	 */
	private int status = 200;
	private String statusMessage;
	private String redirect;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus(int status, String message) {
		this.status = status;
		this.statusMessage = message;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
}
