/*
 * JAXB binding for a pageGroups element: its repeated pageGroup children map to one field-accessed
 * list of PageGroup entries, used both when reading and when writing the XML.
 */
package com.taobao.tae.design.rules.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pageGroupList" })
@XmlRootElement(name = "pageGroups")
public class PageGroups implements Cloneable, DesignRulesInfo {

	@XmlElement(name = "pageGroup", required = false)
	protected List<PageGroup> pageGroupList;

	public List<PageGroup> getPageGroupList() {
		// The list is created on first access, so callers get an empty list they can add to when
		// nothing has set the field yet.
		if (pageGroupList == null) {
			pageGroupList = new ArrayList<PageGroup>();
		}
		return this.pageGroupList;
	}

}
