/*
 * Describes one layout rule read from a layout XML element: the id and name come from attributes,
 * and the limits come from a nested LayoutInfo. The required, position and maxModule accessors
 * delegate to that LayoutInfo. The description and the insert-module map are left out of XML
 * binding and out of equals and hashCode, and are filled only through their accessors. clone
 * copies the LayoutInfo and the map, so a copy's limits and map entries can change without
 * touching the original.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Maps;
import com.taobao.tae.design.rules.util.Rules;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * 布局规则信息
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "layoutInfo" })
@XmlRootElement(name = "layout")
public class LayoutRuleDO implements Cloneable, DesignRulesInfo{

    @XmlElement(required = true)
    protected LayoutInfo layoutInfo;

    @XmlAttribute(name = "layoutId", required = true)
    private int layoutPrototypeId;

    @XmlAttribute(name = "name", required = true)
    private String layoutName;

    // 布局描述
    @XmlTransient
    private String description;

    // Insertion-ordered and returned live by getInsertModuleMap, so callers add rules to this
    // object's map directly.
    @XmlTransient
    private Map<String, InsertModuleRuleDO> insertModuleMap = new LinkedHashMap<String, InsertModuleRuleDO>();

    public int getLayoutPrototypeId() {
        return layoutPrototypeId;
    }

    protected void setLayoutPrototypeId(int layoutPrototypeId) {
        this.layoutPrototypeId = layoutPrototypeId;
    }

    // Replaces a null name with the empty string and stores it, so after the first call equals and
    // hashCode see the empty string instead of null.
    public String getLayoutName() {
        if (layoutName == null) {
            layoutName = "";
        }
        return layoutName;
    }

    protected void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    // These delegating accessors read and write the LayoutInfo fields directly and throw
    // NullPointerException while layoutInfo is unset.
    public boolean getRequired() {
        return layoutInfo.required;
    }

    protected void setRequired(boolean required) {
        this.layoutInfo.required = required;
    }

    public int getPosition() {
        return layoutInfo.position;
    }

    protected void setPosition(int position) {
        this.layoutInfo.position = position;
    }

    public int getMaxModule() {
        return layoutInfo.maxModule;
    }

    protected void setMaxModule(int maxModule) {
        this.layoutInfo.maxModule = maxModule;
    }

    // Parses the raw width text anew on every call, so each call returns a fresh result from
    // Rules.toSupportedWidth.
    public Set<Integer> getSupportWidth() {
        return Rules.toSupportedWidth(layoutInfo.getSupportWidth());
    }

    public Map<String, InsertModuleRuleDO> getInsertModuleMap() {
        return insertModuleMap;
    }

    // The layout name goes unescaped inside the quoted attribute, and the nested part comes from
    // LayoutInfo.toString.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<layout ").append("layoutId=").append("\"")
                .append(getLayoutPrototypeId()).append("\" ").append("name=").append("\"")
                .append(getLayoutName()).append("\">").append(layoutInfo.toString()).append("</layout>");
        return sb.toString();
    }

    // Covers layoutInfo, layoutName and the id only, matching equals; description and the
    // insert-module map affect neither.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((layoutInfo == null) ? 0 : layoutInfo.hashCode());
        result = prime * result + ((layoutName == null) ? 0 : layoutName.hashCode());
        result = prime * result + layoutPrototypeId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LayoutRuleDO other = (LayoutRuleDO) obj;
        if (layoutInfo == null) {
            if (other.layoutInfo != null)
                return false;
        } else if (!layoutInfo.equals(other.layoutInfo))
            return false;
        if (layoutName == null) {
            if (other.layoutName != null)
                return false;
        } else if (!layoutName.equals(other.layoutName))
            return false;
        if (layoutPrototypeId != other.layoutPrototypeId)
            return false;
        return true;
    }

    public LayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    protected void setLayoutInfo(LayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    // The copy gets its own LayoutInfo and its own map, but the InsertModuleRuleDO values in the
    // map are shared between the two objects.
    @Override
    public LayoutRuleDO clone() {
        LayoutRuleDO clone = null;
        try {
            clone = (LayoutRuleDO) super.clone();
            // Copying into a plain HashMap means the copy no longer keeps the original insertion
            // order of the LinkedHashMap.
            Map<String, InsertModuleRuleDO> clonedInsertModuleRulesMap = //
                    Maps.newHashMapWithExpectedSize(insertModuleMap.size());

            for (Map.Entry<String, InsertModuleRuleDO> entry : insertModuleMap.entrySet()) {
                clonedInsertModuleRulesMap.put(entry.getKey(), entry.getValue());
            }
            clone.insertModuleMap = clonedInsertModuleRulesMap;
            // Needs layoutInfo to be set; a null one throws NullPointerException here.
            clone.layoutInfo = layoutInfo.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        return clone;
    }

}
