/*
 * JAXB-bound footRule element that wraps a required FootInfo plus optional lists of supported
 * modules and layouts and an optional extension validation block. Its getters and protected
 * setters pass straight through to the FootInfo fields, so footInfo must be non-null before any of
 * them is called. Supported modules and layouts are exposed as lists, empty when the element is
 * absent, and as maps keyed by prototype ID. equals, hashCode and clone cover footInfo,
 * supportedLayouts and supportedModules; toString renders them back as an XML-like string.
 */
package com.taobao.tae.design.rules.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * footRule complex type的 Java 类。
 * * <pre>
 * <complexType name="footRule">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="footInfo" type="footInfo"/>
 *         <element name="supportedModules" type="supportedModules" minOccurs="0"/>
 *         <element name="supportedLayouts" type="supportedLayouts" minOccurs="0"/>
 *         <element name="extValidate" type="extValidate" minOccurs="0"/>
 *       </sequence>
 *       <anyAttribute processContents='lax' namespace='##other'/>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "footInfo", "supportedModules", "supportedLayouts", "extValidate" })
@XmlRootElement(name = "footRule")
public class FooterRuleDO implements Cloneable, DesignRulesInfo {

    // Marked required, yet nothing here checks it; the getters, setters, toString and clone
    // dereference it directly.
    @XmlElement(required = true)
    private FootInfo        footInfo;
    @XmlElement(name = "supportedModules", required = false)
    private SupportedModules supportedModules;
    @XmlElement(name = "supportedLayouts", required = false)
    private SupportedLayouts supportedLayouts;
    @XmlElement(name = "extValidate", required = false)
    private ExtValidate      extValidate;

    /*
     * (non Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines footInfo, supportedLayouts and supportedModules in that order; extValidate does
        // not enter the hash, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((footInfo == null) ? 0 : footInfo.hashCode());
        result = prime * result + ((supportedLayouts == null) ? 0 : supportedLayouts.hashCode());
        result = prime * result + ((supportedModules == null) ? 0 : supportedModules.hashCode());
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
        FooterRuleDO other = (FooterRuleDO) obj;
        // Each of the three members is compared with null-aware equality, so two rules with no
        // supported layouts or modules can still be equal.
        if (footInfo == null) {
            if (other.footInfo != null)
                return false;
        } else if (!footInfo.equals(other.footInfo))
            return false;
        if (supportedLayouts == null) {
            if (other.supportedLayouts != null)
                return false;
        } else if (!supportedLayouts.equals(other.supportedLayouts))
            return false;
        if (supportedModules == null) {
            if (other.supportedModules != null)
                return false;
        } else if (!supportedModules.equals(other.supportedModules))
            return false;
        return true;
    }

    /**
     * 允许放置的最多layout数量。
     * 
     * @return the maxLayout
     */
    public int getMaxLayout() {
        // Returns 0 when the maxLayout element is absent, as HeaderRuleDO does.
        return footInfo.maxLayout == null ? 0 : footInfo.maxLayout;
    }

    /**
     * @param maxLayout the maxLayout to set
     */
    protected void setMaxLayout(int maxLayout) {
        // Autoboxes the int into FootInfo's Integer field, after which getMaxLayout no longer
        // returns the absent-value 0 unless 0 was set.
        this.footInfo.maxLayout = maxLayout;
    }

    /**
     * 允许放置的最多模块数量
     * 
     * @return the maxModule
     */
    public int getMaxModule() {
        // Reads the primitive field directly, so an absent maxModule element yields 0.
        return footInfo.maxModule;
    }

    /**
     * @param maxModule the maxModule to set
     */
    protected void setMaxModule(int maxModule) {
        this.footInfo.maxModule = maxModule;
    }

    /**
     * 获取自定义扩展校验规则。
     *
     * @return 自定义扩展校验规则。
     */
    public ExtValidate getExtValidate() {
        // Returned as bound, possibly null when the footRule has no extValidate element.
        return extValidate;
    }

    /**
     * @return the supportLayouts
     */
    protected List<LayoutRuleDO> getSupportLayouts() {
        // A missing supportedLayouts element yields a shared immutable empty list, so callers must
        // not add to the result in that case.
        if (supportedLayouts == null) {
            return Collections.emptyList();
        }
        return supportedLayouts.getLayoutsList();
    }

    /**
     * @return the supportModules
     */
    protected List<ModuleRuleDO> getSupportModules() {
        // Same rule as the layouts: no supportedModules element gives an immutable empty list
        // instead of null.
        if (supportedModules == null) {
            return Collections.emptyList();
        }
        return supportedModules.getModulesList();
    }

    /**
     * 装饰器是否可以编辑。
     * 
     * @return the editable
     */
    public boolean getEditable() {
        // Reads the primitive flag directly, so an absent editable element reads as false.
        return footInfo.editable;
    }

    /**
     * @param editable the editable to set
     */
    protected void setEditable(boolean editable) {
        this.footInfo.editable = editable;
    }

    /**
     * 返回模块规则map。
     *
     * @return 模块规则map。
     */
    public Map<Integer, ModuleRuleDO> getModuleRuleMap() {
        // A HashMap, so iteration order of the prototype IDs is unspecified; a fresh map is built
        // on every call.
        Map<Integer, ModuleRuleDO> map = new HashMap<Integer, ModuleRuleDO>();
        for (ModuleRuleDO moduleRuleDO : getSupportModules()) {
            // Rules sharing a prototype ID overwrite one another, leaving the last one in list
            // order.
            map.put(moduleRuleDO.getModulePrototypeId(), moduleRuleDO);
        }
        return map;
    }

    /**
     * 返回布局规则map。
     *
     * @return 布局规则map。
     */
    public Map<Integer, LayoutRuleDO> getLayoutRuleMap() {
        Map<Integer, LayoutRuleDO> map = new HashMap<Integer, LayoutRuleDO>();
        for (LayoutRuleDO layout : getSupportLayouts()) {
            map.put(layout.getLayoutPrototypeId(), layout);
        }
        return map;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Sections appear in schema order: footInfo, then supported modules, then supported
        // layouts; extValidate is not rendered.
        StringBuilder sb = new StringBuilder("<footRule>");
        sb.append(toFootInfo()).append(toSupportedModules()).append(toSupportedLayouts()).append("</footRule>");
        return sb.toString();
    }

    private String toFootInfo() {
        return footInfo.toString();
    }

    private String toSupportedModules() {
        List<ModuleRuleDO> supportedModules = getSupportModules();
        // An empty or absent module list contributes an empty string, so no empty
        // <supportedModules> wrapper is written.
        if (supportedModules != null && !supportedModules.isEmpty()) {
            StringBuilder sb = new StringBuilder("<supportedModules>");
            for (ModuleRuleDO module : supportedModules) {
                sb.append(module.toString());
            }
            sb.append("</supportedModules>");
            return sb.toString();
        }
        return "";
    }

    private String toSupportedLayouts() {
        List<LayoutRuleDO> supportedLayouts = getSupportLayouts();
        // As with modules, the layouts wrapper is emitted only when at least one layout rule
        // exists.
        if (supportedLayouts != null && !supportedLayouts.isEmpty()) {
            StringBuilder sb = new StringBuilder("<supportedLayouts>");
            for (LayoutRuleDO layout : supportedLayouts) {
                sb.append(layout.toString());
            }
            sb.append("</supportedLayouts>");
            return sb.toString();

        }
        return "";
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public FooterRuleDO clone() {
        FooterRuleDO clone = null;
        try {
            clone = (FooterRuleDO) super.clone();
            // footInfo and the two list holders get their own copies, so setters on the clone
            // leave the original untouched; extValidate stays shared from the shallow copy.
            clone.footInfo = footInfo.clone();
            // Absent optional members are left null in the clone, keeping equals true between the
            // clone and its source.
            if (supportedLayouts != null) {
                clone.supportedLayouts = supportedLayouts.clone();
            }
            if (supportedModules != null) {
                clone.supportedModules = supportedModules.clone();
            }
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice since the class implements Cloneable; the checked exception
            // is wrapped so clone need not declare it.
            throw new RuntimeException(e);
        }
        return clone;
    }
    
}
