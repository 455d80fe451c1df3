/*
 * Fetches remote data over HTTP and passes it to subclass hooks. A GET address is built from
 * REQUEST_URL plus the request parameters, and the response body is read as GBK text. parse turns
 * that text into domain objects, which doBackFlow hands to save and unBackFlow returns without
 * saving. Subclasses must assign REQUEST_URL before either call. Only IOException is caught and
 * logged under a message key; exceptions from parse or save propagate.
 */
package com.taobao.tae.sdk.backflow;

import com.taobao.commons.util.message.CallerClassMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据backFlow，将远程获取的数据持久化到本地
 * @param <T> 领域对象
 */
public abstract class AbstractBackFlow<T> implements BackFlow<T> {
    private static Logger log = LoggerFactory.getLogger(AbstractBackFlow.class);
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    /**
     * Base address without a query string; each subclass assigns it in its constructor.
     */
    protected String REQUEST_URL;

    @Override
    public void doBackFlow(Map<String, Object> params) {
        String strUrl = getUrl(REQUEST_URL, params);
        URL url;
        try {
            url = new URL(strUrl);
            InputStream in = url.openStream();
            String content;
            try {
                // Content is trimmed here but not in unBackFlow, so parse implementations must
                // cope with surrounding whitespace from that path.
                content = IOUtils.toString(in, "GBK").trim();
            } finally {
                IOUtils.closeQuietly(in);
            }
            Collection<T> domains = parse(content, params);
            save(domains);
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                String message = defaultMessage.getMessage("rate.data.sync.failed", new Object[0]);
                log.error(message);
            }
        }
    }

    @Override
    public Collection<T> unBackFlow(Map<String, Object> params) {
        String strUrl = getUrl(REQUEST_URL, params);
        URL url;
        try {
            url = new URL(strUrl);
            InputStream in = url.openStream();
            String content;
            try {
                content = IOUtils.toString(in, "GBK");
            } finally {
                IOUtils.closeQuietly(in);
            }
            return parse(content, params);
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                String message = defaultMessage.getMessage("rate.data.sync.failed", new Object[0]);
                log.error(message);
            }
            // A failed fetch yields null rather than an empty collection, so callers must check
            // for null.
            return null;
        }
    }

    /**
     * Appends each parameter unencoded as key=value&, with null values written as empty, then
     * drops the last character. For base u and params {a=1, b=null} this gives u?a=1&b= in map
     * iteration order. An empty map gives u alone, because the dropped character is the question
     * mark.
     */
    private String getUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key) == null ? "" : params.get(key)).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
