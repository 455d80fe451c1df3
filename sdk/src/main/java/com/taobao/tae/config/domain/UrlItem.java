package com.taobao.tae.config.domain;

/**
 * An entry of app.yml's urls: a URL pattern and the handler (page) that serves it.
 */
public class UrlItem {

    private String url;
    private String handler;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }
}
