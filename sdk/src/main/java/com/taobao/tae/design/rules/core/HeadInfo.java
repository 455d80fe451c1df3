package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * headInfo complex type的 Java 类。
 * * <pre>
 * <complexType name="headInfo">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="maxLayout" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" minOccurs="0"/>
 *         <element name="maxModule" type="{http://www.w3.org/2001/XMLSchema}unsignedInt"/>
 *         <element name="moduleAddable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       </sequence>
 *       <anyAttribute processContents='lax' namespace='##other'/>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maxLayout", "maxModule", "moduleAddable" })
@XmlRootElement(name = "headInfo")
public class HeadInfo implements Cloneable, DesignRulesInfo {

    // An Integer, so a missing optional maxLayout element stays null until setMaxLayout is called.
    @XmlSchemaType(name = "unsignedInt")
    protected Integer maxLayout;
    // A primitive, so a missing value reads as 0.
    @XmlSchemaType(name = "unsignedInt")
    protected int     maxModule;
    protected boolean moduleAddable;

    public Integer getMaxLayout() {
        // Reads a missing value as 0 without writing it back, so equals still sees null.
        if (maxLayout == null) {
            return 0;
        }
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

    public boolean isModuleAddable() {
        return moduleAddable;
    }

    public void setModuleAddable(boolean value) {
        this.moduleAddable = value;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public HeadInfo clone() {
        HeadInfo clone = null;
        try {
            clone = (HeadInfo) super.clone();
            // Shares the same immutable Integer that super.clone already copied. A clone taken
            // before getMaxLayout keeps null.
            clone.maxLayout = this.maxLayout;
        } catch (CloneNotSupportedException e) {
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
        // Null and 0 both add 0 here, so they hash alike even though equals tells them apart.
        result = prime * result + ((maxLayout == null) ? 0 : maxLayout.hashCode());
        result = prime * result + maxModule;
        // 1231 and 1237 are Boolean.hashCode's values for true and false.
        result = prime * result + (moduleAddable ? 1231 : 1237);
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
        if (getClass() != obj.getClass())
            return false;
        HeadInfo other = (HeadInfo) obj;
        if (maxLayout == null) {
            if (other.maxLayout != null)
                return false;
        } else if (!maxLayout.equals(other.maxLayout))
            return false;
        if (maxModule != other.maxModule)
            return false;
        if (moduleAddable != other.moduleAddable)
            return false;
        return true;
    }

    String toMaxModule() {
        return "<maxModule>" + getMaxModule() + "</maxModule>";
    }

    String toModuleAddable() {
        return "<moduleAddable>" + isModuleAddable() + "</moduleAddable>";
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // maxLayout is never rendered, unlike FootInfo. For example, maxModule 2 with
        // moduleAddable false gives
        // <headInfo><maxModule>2</maxModule><moduleAddable>false</moduleAddable></headInfo>.
        StringBuilder sb = new StringBuilder("<headInfo>");
        sb.append(toMaxModule()).append(toModuleAddable()).append("</headInfo>");
        return sb.toString();
    }
}
