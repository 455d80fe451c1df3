package com.taobao.tae.sdk.api.config;

/**
 * A column of a site layout type: its name and its width.
 */
public class SiteLayoutColumn {
    private final String name;
    private final String width;

    public SiteLayoutColumn(String name, String width) {
        this.name = name;
        this.width = width;
    }

    public String getName() {
        return name;
    }

    public String getWidth() {
        return width;
    }
}
