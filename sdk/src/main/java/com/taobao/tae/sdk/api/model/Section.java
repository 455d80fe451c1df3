/*
 * Maps a section element through JAXB field access: title and description are XML attributes, and
 * the params are child elements bound to the list, the only entry in propOrder.
 */
package com.taobao.tae.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A section of a parameters group: a titled list of params.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"param"})
public class Section {

    protected List<Param> param;
    @XmlAttribute
    protected String title;
    @XmlAttribute
    protected String description;

    public List<Param> getParam() {
        // The list is created on first use, so this never returns null; callers add params to the
        // returned list, as there is no setter.
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
