/*
 * Holds a parsed app.yml: seven text entries, three lists and the lastModified time. The lists
 * start empty, and ConfigParser fills them through the getters. getUrlItem searches urls in order.
 */
package com.taobao.tae.config.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's app.yml: its css, js, view, index, description, thumbnail and bizType entries, and its
 * urls, services and securitys lists.
 */
public class Config {

    private String css;
    private String js;
    private String view;
    private String index;
    private String description;
    private String thumbnail;
    private String bizType;
    /**
     * The lists start empty rather than null, so callers can add to them at once. A setter
     * replaces the whole list object with the one passed in.
     */
    private List<UrlItem> urls = new ArrayList<UrlItem>();
    private List<ServiceItem> services = new ArrayList<ServiceItem>();
    private List<SecurityItem> security = new ArrayList<SecurityItem>();

    /** The time of the app.yml this was read from. */
    public long lastModified;

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Returns the live list, so additions made through it change this Config.
     */
    public List<UrlItem> getUrls() {
        return urls;
    }

    public void setUrls(List<UrlItem> urls) {
        this.urls = urls;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** The number of the app's BizType. */
    public String getBizType() {
        // Kept as the raw text from app.yml, and no conversion to a number happens here.
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /** The urls entry of the URL, or null. */
    public UrlItem getUrlItem(String url) {
        for (UrlItem urlItem : urls) {
            // Items with a null url are skipped, and a null argument matches nothing, because
            // equals is only called on a non-null item url. When urls repeat, the earliest entry
            // wins.
            if (urlItem.getUrl() != null && urlItem.getUrl().equals(url)) {
                return urlItem;
            }
        }
        return null;
    }

    public List<ServiceItem> getServices() {
        return services;
    }

    public void setServices(List<ServiceItem> services) {
        this.services = services;
    }

    public List<SecurityItem> getSecurity() {
        return security;
    }

    public void setSecurity(List<SecurityItem> security) {
        this.security = security;
    }
}
