/*
 * JAXB binding for a pages element holding a list of page rules. The list is created lazily by
 * getPagesList, which clone and toString both go through. clone builds a new list of PageRuleDO
 * clones in the same order, so the copy does not share page objects with the source. equals and
 * hashCode depend only on the list, and therefore on each page's own equals and hashCode.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pagesList" })
@XmlRootElement(name = "pages")
public class Pages implements Cloneable, DesignRulesInfo {

    @XmlElement(name = "page", required = true)
    protected List<PageRuleDO> pagesList;

    public List<PageRuleDO> getPagesList() {
	// Creates the list on first access; since clone and toString call this, they also leave the
	// source's field non-null.
	if (pagesList == null) {
	    pagesList = new ArrayList<PageRuleDO>();
	}
	return this.pagesList;
    }

    @Override
    public Pages clone() {
	Pages clone = null;
	try {
	    clone = (Pages) super.clone();
	    List<PageRuleDO> pagesList = this.getPagesList();
	    // The new list is sized to the source list, and each page is cloned through
	    // PageRuleDO.clone in the original order.
	    List<PageRuleDO> clonedPagesList = Lists.newArrayListWithCapacity(pagesList.size());
	    for (PageRuleDO pageRuleDO : pagesList) {
		clonedPagesList.add(pageRuleDO.clone());
	    }
	    clone.pagesList = clonedPagesList;
	} catch (CloneNotSupportedException e) {
	    throw new RuntimeException(e);
	}
	return clone;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((pagesList == null) ? 0 : pagesList.hashCode());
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
	Pages other = (Pages) obj;
	if (pagesList == null) {
	    if (other.pagesList != null)
		return false;
	} else if (!pagesList.equals(other.pagesList))
	    return false;
	return true;
    }

    public String toString() {

	StringBuilder sb = new StringBuilder("<pages>");

	// Each page adds its own page element in list order; an empty list gives just the opening and
	// closing pages tags.
	for (PageRuleDO pageRule : this.getPagesList()) {
	    sb.append(pageRule.toString());
	}

	sb.append("</pages>");

	return sb.toString();
    }
}
