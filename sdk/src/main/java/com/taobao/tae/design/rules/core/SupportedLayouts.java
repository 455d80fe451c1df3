/*
 * JAXB holder for the repeated layout elements of a supportedLayouts block. getLayoutsList creates
 * the list lazily, and clone and toString both call it. clone copies each LayoutRuleDO, so the
 * copy's list and entries can change without touching the original.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * supportedLayouts所有支持的Layout布局 <br/>
 * 属性：<br/>
 * "layout" <br/>
 * 记录每个layout布局规则
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "supportedLayouts")
@XmlType(name = "", propOrder = { "layoutsList" })
public class SupportedLayouts implements Cloneable, DesignRulesInfo {

	// Stays null until unmarshalling fills it or getLayoutsList runs; until then an instance is
	// not equal to one holding an empty list.
	@XmlElement(name = "layout", required = true)
	private List<LayoutRuleDO> layoutsList = null;

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layoutsList == null) ? 0 : layoutsList.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final SupportedLayouts other = (SupportedLayouts) obj;
		if (layoutsList == null) {
			if (other.layoutsList != null) return false;
		} else if (!layoutsList.equals(other.layoutsList)) return false;
		return true;
	}

	/**
	 * @return the layoutsList
	 */
	public List<LayoutRuleDO> getLayoutsList() {
		// Lazy creation changes this object, so even toString or clone on an empty instance leaves
		// it holding a non-null list.
		if (layoutsList == null) {
			layoutsList = Lists.newLinkedList();
		}
		return layoutsList;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public SupportedLayouts clone() {
		SupportedLayouts clone = null;
		try {
			clone = (SupportedLayouts) super.clone();

			List<LayoutRuleDO> layoutsList = getLayoutsList();
			// The copy is an ArrayList sized to the source while the original may be a LinkedList;
			// List.equals compares elements, not list type.
			List<LayoutRuleDO> cloneLayoutsList = Lists.newArrayListWithCapacity(layoutsList.size());
			for (LayoutRuleDO layout : getLayoutsList()) {
				cloneLayoutsList.add(layout.clone());
			}
			clone.layoutsList = cloneLayoutsList;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		List<LayoutRuleDO> layoutsList = getLayoutsList();
		final StringBuilder sb = new StringBuilder("<supportedLayouts>");
		// Each layout contributes its own toString output, in list order, between the wrapper
		// tags.
		for (LayoutRuleDO layout : layoutsList) {
			sb.append(layout);
		}
		sb.append("</supportedLayouts>");
		return sb.toString();
	}

}
