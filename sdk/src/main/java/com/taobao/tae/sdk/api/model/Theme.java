package com.taobao.tae.sdk.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A theme of a site or module: its name, its CSS file and its thumbnail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
public class Theme {

    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String css;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String thumbnail;
    @XmlTransient
    protected String themeID;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String value) {
        this.css = value;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    /** The id that names the theme's CSS files of the modules: its name unless one is set. */
    public String getThemeID() {
        return themeID == null ? name : themeID;
    }

    public void setThemeID(String value) {
        this.themeID = value;
    }
}
