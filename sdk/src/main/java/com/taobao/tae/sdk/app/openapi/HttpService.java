/*
 * Contract for fetching a URL as text and posting form parameters.
 */
package com.taobao.tae.sdk.app.openapi;

import java.util.Map;

public interface HttpService {

	public String getText(String url);
	public String post(String url,Map<String,String> params);
}
