/*
 * Fetches a URL with a one-shot HTTP GET and returns the response body as text. Each call builds
 * its own client with fixed timeouts and shuts its connection manager down afterwards, so no
 * connection state is shared between calls.
 */
package com.taobao;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * 传入url， 返回结果
	 */
	public static String getContent(String url) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, so a stalled server makes execute throw
		// rather than hang.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		httpclient.getParams().setParameter("http.protocol.handle-redirects", true);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpclient.execute(get);
			return EntityUtils.toString(httpResponse.getEntity());
		} finally {
			// Runs even when execute or body reading throws, closing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static void main(String[] args) throws Exception {
		new HttpUtils();
		String url = "http://siteadmin.example/module/singleModule.htm?_input_charset=utf-8&want=all&userNick=sampleuser&isParams=true";
		String content = getContent(url);
		System.out.println(content);
	}
}
