/*
 * JAXB-bound headRule element for the header region, wrapping a required HeadInfo plus optional
 * supported modules, supported layouts and an extension validation block. Getters and protected
 * setters reach into HeadInfo's fields, so headInfo must be set first. Supported modules and
 * layouts are exposed as lists and as insertion-ordered maps keyed by prototype ID. equals,
 * hashCode and clone cover headInfo, supportedLayouts and supportedModules; toString renders them
 * as an XML-like string.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 装饰器区域规则定义类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "headInfo", "supportedModules", "supportedLayouts", "extValidate" })
@XmlRootElement(name = "headRule")
public class HeaderRuleDO implements Cloneable, DesignRulesInfo {

    // Protected rather than private, unlike the other members; the getters, setters, toString and
    // clone all dereference it without a null check.
    @XmlElement(required = true)
    protected HeadInfo          headInfo;
    @XmlElement(name = "supportedModules", required = false)
    private SupportedModules    supportedModules;
    @XmlElement(name = "supportedLayouts", required = false)
    private SupportedLayouts    supportedLayouts;
    @XmlElement(name = "extValidate", required = false)
    private ExtValidate         extValidate;

    /**
     * 允许放置的最多layout数量。未配置时为0。
     * 
     * @return the maxLayout
     */
    public int getMaxLayout() {
        // HeadInfo.getMaxLayout turns an unset value into 0, and the Integer it returns is unboxed
        // to int here.
        return headInfo.getMaxLayout();
    }

    /**
     * @param maxLayout the maxLayout to set
     */
    protected void setMaxLayout(int maxLayout) {
        // Writes the field directly, autoboxing the int into HeadInfo's Integer.
        headInfo.maxLayout = maxLayout;
    }

    /**
     * 允许放置的最多模块数量
     * 
     * @return the maxModule
     */
    public int getMaxModule() {
        // Primitive field, so an absent maxModule element reads as 0.
        return headInfo.maxModule;
    }

    /**
     * @param maxModule the maxModule to set
     */
    protected void setMaxModule(int maxModule) {
        this.headInfo.maxModule = maxModule;
    }

    /**
     * @return the supportLayouts
     */
    protected List<LayoutRuleDO> getSupportLayouts() {
        if (supportedLayouts == null) {
        	return Collections.emptyList();
        }
        return supportedLayouts.getLayoutsList();
    }

    /**
     * @return the supportModules
     */
    protected List<ModuleRuleDO> getSupportModules() {
        // Unlike getSupportLayouts, which returns an immutable empty list, a missing modules
        // element gives a new mutable LinkedList on each call, so adding to it changes nothing
        // held by this rule.
        if (supportedModules == null) {
        	return Lists.newLinkedList();
        }
        return supportedModules.getModulesList();
    }

    /**
     * 是否可以添加模块。
     * 
     * @return the moduleAddable
     */
    public boolean getModuleAddable() {
        // Primitive flag read straight from HeadInfo; an absent moduleAddable element reads as
        // false.
        return headInfo.moduleAddable;
    }

    /**
     * @param moduleAddable the moduleAddable to set
     */
    protected void setModuleAddable(boolean moduleAddable) {
        this.headInfo.moduleAddable = moduleAddable;
    }

    /**
     * 返回模块规则map。
     *
     * @return 模块规则map。
     */
    public Map<Integer, ModuleRuleDO> getModuleRuleMap() {
        // A LinkedHashMap keeps keys in list order; for prototype IDs 7, 3, 7 the keys come out as
        // 7 then 3, with 7 mapped to the later rule because put replaces the value without moving
        // the key.
        Map<Integer, ModuleRuleDO> map = Maps.newLinkedHashMap();
        for (ModuleRuleDO moduleRuleDO : getSupportModules()) {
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
        // Built the same way as the module map, so duplicate layout prototype IDs keep the last
        // rule at the position of the first.
        Map<Integer, LayoutRuleDO> map = Maps.newLinkedHashMap();
        for (LayoutRuleDO layout : getSupportLayouts()) {
            map.put(layout.getLayoutPrototypeId(), layout);
        }
        return map;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three members that equals compares; extValidate is left out of both.
        result = prime * result + ((headInfo == null) ? 0 : headInfo.hashCode());
        result = prime * result + ((supportedLayouts == null) ? 0 : supportedLayouts.hashCode());
        result = prime * result + ((supportedModules == null) ? 0 : supportedModules.hashCode());
        return result;
    }

    /*
     * (non Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For a header with no supported modules or layouts the result is <headRule>, the headInfo
        // text, then <supportedModules></supportedModules>, and </headRule>.
        StringBuilder sb = new StringBuilder("<headRule>");
        sb.append(toHeadInfo()).append(toSupportedModules()).append(toSupportedLayouts()).append("</headRule>");
        return sb.toString();
    }

    private String toSupportedModules() {
        List<ModuleRuleDO> supportedModules = getSupportModules();
        // The module wrapper is written even when the list is empty, since getSupportModules never
        // returns null; layouts, by contrast, are left out when empty.
        StringBuilder sb = new StringBuilder("<supportedModules>");
        for (ModuleRuleDO module : supportedModules) {
            sb.append(module.toString());
        }
        sb.append("</supportedModules>");
        return sb.toString();
    }

    private String toSupportedLayouts() {
        List<LayoutRuleDO> supportedLayouts = getSupportLayouts();
        // Emits the layouts wrapper only when at least one layout rule exists.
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

    private String toHeadInfo() {
        // HeadInfo.toString writes maxModule and moduleAddable only, so maxLayout never appears in
        // this output.
        return headInfo.toString();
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
        HeaderRuleDO other = (HeaderRuleDO) obj;
        // Null-aware comparison for each member, so two rules both lacking layouts or modules can
        // still be equal.
        if (headInfo == null) {
            if (other.headInfo != null)
                return false;
        } else if (!headInfo.equals(other.headInfo))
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

    /*
     * (non Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public HeaderRuleDO clone() {
        HeaderRuleDO clone = null;
        try {
            clone = (HeaderRuleDO) super.clone();
            // Gives the clone its own HeadInfo so setMaxModule and the other setters on it do not
            // alter the original; extValidate remains shared from the shallow copy.
            clone.headInfo = this.headInfo.clone();
            if(this.supportedLayouts != null) {
            	clone.supportedLayouts = this.supportedLayouts.clone();
            }
            // Absent optional members stay null in the clone, so it compares equal to its source.
            if(this.supportedModules != null) {
            	clone.supportedModules = this.supportedModules.clone();
            } 
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return clone;
    }

    /**
     * 获取自定义扩展校验规则。
     *
     * @return 自定义扩展校验规则。
     */
    public ExtValidate getExtValidate() {
        // Returned as bound, null when the headRule carries no extValidate element.
        return extValidate;
    }
}
