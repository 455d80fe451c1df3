/*
 * Author binds the author element with JAXB field access. Its child elements may come in any
 * order, since propOrder is empty. Each value passes through CollapsedStringAdapter, which trims
 * it and turns runs of whitespace into single spaces.
 */
package com.taobao.tae.sdk.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The author element of site.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
public class Author {

    // Only name is marked required. When the url or wangwang element is absent, that field stays
    // null.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String url;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String wangwang;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getWangwang() {
        return wangwang;
    }

    public void setWangwang(String value) {
        this.wangwang = value;
    }
}
