package com.taobao.tae.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The themes of a site or module, and the name of the default one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"theme"})
public class Themes {

    protected List<Theme> theme;
    @XmlAttribute(name = "default")
    protected String _default;

    public List<Theme> getTheme() {
        if (theme == null) {
            theme = new ArrayList<Theme>();
        }
        return this.theme;
    }

    /** The theme of that name, or null. */
    public Theme get(String name) {
        for (Theme t : getTheme()) {
            if (t.getName() != null && t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public String getDefault() {
        return _default;
    }

    public void setDefault(String value) {
        this._default = value;
    }
}
