package com.taobao.tae.sdk.app.openapi;

import java.util.Map;

/**
 * 远程数据访问接口.
 * 
 */
public interface FetchService {

	/**
	 * 用get方式向url发送字符串数据.
	 * 
	 * @param url
	 *            目的地
	 * @return 结果
	 */
	public String fetchByGet(String url);

	/**
	 * 用post方式向url发送字符串数据.
	 * 
	 * @param url
	 *            目的地
	 * @param params
	 *            参数
	 * @return 结果
	 */
	public String post(String url, Map<String, String> params);
}
