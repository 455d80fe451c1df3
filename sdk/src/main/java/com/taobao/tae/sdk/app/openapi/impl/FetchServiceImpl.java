/*
 * Forwards GET and POST requests to HttpClientUtil and turns an IOException into a null result
 * instead of throwing. createHttpClient builds a separate commons-httpclient 3.x client with a
 * fixed user agent, timeouts and a retry handler; neither request method here uses it.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.api.util.HttpClientUtil;
import com.taobao.tae.sdk.app.openapi.FetchService;
import com.taobao.tae.sdk.service.annotation.TaeOpenService;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * {@link FetchService}的实现，使用commons-httpclient访问远程数据.
 * 
 */
@TaeOpenService
public class FetchServiceImpl implements FetchService {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String fetchByGet(String url) {
		try {
			return HttpClientUtil.executeGet(url);
		} catch (IOException e) {
			// Only IOException is caught; runtime exceptions from the utility still reach the
			// caller.
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String post(String url, Map<String, String> params) {
		try {
			return HttpClientUtil.executePost(url, params);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 初始化httpClient.
	 * 
	 * @return HttpClient
	 */
	public static HttpClient createHttpClient() {
		// HttpClient 3.x
		HttpClient clientTemp = new HttpClient();
		// Parameters set on the client-level params apply to every method this client executes.
		HttpClientParams clientParams = clientTemp.getParams();
		// 设置HTTP的用户代理，可以伪装
		clientParams.setParameter("http.useragent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:5.0) Gecko/20100101 Firefox/5.0");
		// 连接超时和读取超时：15秒
		clientParams.setParameter("http.socket.timeout", 15 * 1000);
		// 15 * 1000 gives 15000 ms, used for both the socket read timeout and the connection
		// timeout.
		clientParams.setParameter("http.connection.timeout", 15 * 1000);
		// 从连接管理器获取连接的超时时间
		clientParams.setParameter("http.connection-manager.timeout", 3000L);
		// 设置恢复策略，请求失败时重试
		clientParams.setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler());
		return clientTemp;
	}
}
