package com.taobao.tae.sdk.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An option of a select, range or checkbox param: its text is the shown name, attribute value the
 * value, and a non-blank attribute selected marks it chosen.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"content"})
@XmlRootElement(name = "option")
public class Option implements Cloneable {

    @XmlValue
    protected String content;
    @XmlAttribute(required = true)
    protected String value;
    @XmlAttribute
    protected String selected;

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String value) {
        this.selected = value;
    }

    @Override
    public Option clone() throws CloneNotSupportedException {
        return (Option) super.clone();
    }
}
