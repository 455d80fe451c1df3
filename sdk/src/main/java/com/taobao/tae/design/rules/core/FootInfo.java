/*
 * JAXB-bound footInfo element holding the footer limits: an optional layout count, a module count
 * and an editable flag. FooterRuleDO reads and writes these fields directly from the same package.
 * equals, hashCode and clone all cover the same three fields, so two copies from clone compare
 * equal. toString rebuilds an XML-like fragment in schema order, leaving out maxLayout when it is
 * unset.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * footInfo complex type的 Java 类。
 * * <pre>
 * <complexType name="footInfo">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="maxLayout" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" minOccurs="0"/>
 *         <element name="maxModule" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
 *         <element name="editable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       </sequence>
 *       <anyAttribute processContents='lax' namespace='##other'/>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maxLayout", "maxModule", "editable" })
@XmlRootElement(name = "footInfo")
public class FootInfo implements Cloneable, DesignRulesInfo {

    // Boxed so that a missing optional maxLayout element stays null; maxModule and editable are
    // primitives and default to 0 and false when absent.
    @XmlSchemaType(name = "unsignedInt")
    protected Integer maxLayout;
    @XmlSchemaType(name = "unsignedInt")
    protected int     maxModule;
    protected boolean editable;

    public Integer getMaxLayout() {
        return maxLayout;
    }

    public void setMaxLayout(Integer value) {
        this.maxLayout = value;
    }

    public int getMaxModule() {
        return maxModule;
    }

    public void setMaxModule(int value) {
        this.maxModule = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public FootInfo clone() {
        FootInfo clone = null;
        try {
            // The shallow copy from Object.clone already carries all three fields; since Integer
            // is immutable, sharing the maxLayout reference is enough.
            clone = (FootInfo) super.clone();
            clone.maxLayout = maxLayout;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this checked exception cannot arise here; it is
            // rethrown unchecked to keep clone free of a throws clause.
            throw new RuntimeException(e);
        }
        return clone;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Boolean.hashCode constants: for editable true, maxLayout null and maxModule 5 the result
        // is 31*1+1231=1262, then 31*1262+0=39122, then 31*39122+5=1212787.
        result = prime * result + (editable ? 1231 : 1237);
        result = prime * result + ((maxLayout == null) ? 0 : maxLayout.hashCode());
        result = prime * result + maxModule;
        return result;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than instanceof, so a subclass instance never equals a
        // plain FootInfo.
        if (getClass() != obj.getClass())
            return false;
        FootInfo other = (FootInfo) obj;
        if (editable != other.editable)
            return false;
        // A null maxLayout equals only another null maxLayout; a set value of 0 does not match an
        // unset one.
        if (maxLayout == null) {
            if (other.maxLayout != null)
                return false;
        } else if (!maxLayout.equals(other.maxLayout))
            return false;
        if (maxModule != other.maxModule)
            return false;
        return true;
    }

    // Package-private helper used by toString; it renders the current maxModule value, 0 when the
    // element was absent.
    String toMaxModule() {
        return "<maxModule>" + getMaxModule() + "</maxModule>";
    }

    String toEditable() {
        return "<editable>" + isEditable() + "</editable>";
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<footInfo>");
        // The optional element is written only when set, so for maxLayout null, maxModule 3 and
        // editable false the output is
        // <footInfo><maxModule>3</maxModule><editable>false</editable></footInfo>.
        if (maxLayout != null) {
            sb.append("<maxLayout>").append(maxLayout).append("</maxLayout>");
        }
        sb.append(toMaxModule()).append(toEditable()).append("</footInfo>");
        return sb.toString();
    }
}
