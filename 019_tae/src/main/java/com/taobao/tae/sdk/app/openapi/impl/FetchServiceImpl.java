/*
 * Fetches URLs over HTTP GET and POST through HttpClientUtil. Any IOException becomes a null
 * result, so a failed request shows up only as null. createHttpClient is a separate static factory
 * that builds a commons-httpclient client. It sets a browser-like user agent, 15-second socket and
 * connect timeouts, a 3-second wait for a connection from the manager, and the default retry
 * handler.
 */
package com.taobao.tae.sdk.app.openapi.impl;

import com.taobao.tae.sdk.api.util.HttpClientUtil;
import com.taobao.tae.sdk.app.openapi.FetchService;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

@OpenService
public class FetchServiceImpl implements FetchService {

    @Override
    public String fetchByGet(String url) {
        String result = null;
        try {
            result = HttpClientUtil.executeGet(url);
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    @Override
    public String post(String url, Map<String, String> params) {
        String result = null;
        try {
            result = HttpClientUtil.executePost(url, params);
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    public static HttpClient createHttpClient() {
        final HttpClient clientTemp = new HttpClient();
        final HttpClientParams clientParams = clientTemp.getParams();
        clientParams.setParameter(HttpMethodParams.USER_AGENT,
                                  "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:5.0) Gecko/20100101 Firefox/5.0");
        clientParams.setParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
        clientParams.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
        // This value is passed as a long (3000L, three seconds) because the client reads this
        // setting as a long.
        clientParams.setParameter("http.connection-manager.timeout", 3000L);
        clientParams.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        return clientTemp;
    }
}
