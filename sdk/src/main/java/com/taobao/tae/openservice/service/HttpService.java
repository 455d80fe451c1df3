/*
 * Declares fetching a URL's text and posting string form fields to a URL.
 */
package com.taobao.tae.openservice.service;

import java.util.Map;

public interface HttpService{

	public String getText(String url);

	public String post(String url, Map<String, String> postData);
	
}
