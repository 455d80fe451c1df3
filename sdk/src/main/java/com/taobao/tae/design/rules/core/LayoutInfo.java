/*
 * Holds the layout limits bound from a layoutInfo XML element: the module maximum, whether the
 * layout is required, its position and the supported widths as raw text. JAXB reads and writes the
 * fields directly in the listed order. The protected setters allow changes only from this package
 * or subclasses, and LayoutRuleDO reads and writes these fields itself.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 布局信息
 */
public @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maxModule", "required", "position",  "supportWidth" })
@XmlRootElement(name = "layoutInfo")
class LayoutInfo  implements Cloneable, DesignRulesInfo{

    // Starts at 9999, the value kept when nothing sets it.
    @XmlSchemaType(name = "unsignedInt")
    protected int maxModule = 9999;
    protected boolean required;
    @XmlSchemaType(name = "unsignedInt")
    protected int position;
    // Raw text; LayoutRuleDO turns it into a set of widths through Rules.toSupportedWidth on each
    // request.
    @XmlElement(required = true)
    protected String supportWidth;

    
    // Uses all four fields, matching equals; 1231 and 1237 are the constants Boolean.hashCode uses
    // for true and false.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxModule;
        result = prime * result + position;
        result = prime * result + (required ? 1231 : 1237);
        result = prime * result + ((supportWidth == null) ? 0 : supportWidth.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain LayoutInfo.
        if (getClass() != obj.getClass())
            return false;
        LayoutInfo other = (LayoutInfo) obj;
        if (maxModule != other.maxModule)
            return false;
        if (position != other.position)
            return false;
        if (required != other.required)
            return false;
        if (supportWidth == null) {
            if (other.supportWidth != null)
                return false;
        } else if (!supportWidth.equals(other.supportWidth))
            return false;
        return true;
    }

    public int getMaxModule() {
        return maxModule;
    }

    protected void setMaxModule(int value) {
        this.maxModule = value;
    }

    public boolean isRequired() {
        return required;
    }

    protected void setRequired(boolean value) {
        this.required = value;
    }

    public int getPosition() {
        return position;
    }

    protected void setPosition(int value) {
        this.position = value;
    }


    public String getSupportWidth() {
        return supportWidth;
    }

    protected void setSupportWidth(String value) {
        this.supportWidth = value;
    }

    // A shallow copy gives an independent object because every field is a primitive or an
    // immutable String.
    @Override
    public LayoutInfo clone() {
        LayoutInfo clone = null;
        try {
            clone = (LayoutInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // super.clone cannot throw here since the class implements Cloneable; the checked
            // exception is wrapped so callers need not declare it.
            throw new RuntimeException(e);
        }

        return clone;
    }
    
    // Builds XML-like text by hand, appending values as they are with no escaping; a null
    // supportWidth prints as null.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<layoutInfo>")
        .append("<maxModule>")
        .append(getMaxModule())
        .append("</maxModule>")
        .append("<required>")
        .append(isRequired())
        .append("</required>")
        .append("<position>")
        .append(getPosition())
        .append("</position>")
        .append("<supportWidth>")
        .append(getSupportWidth())
        .append("</supportWidth>")
        .append("</layoutInfo>");
        return sb.toString();
    }
}
