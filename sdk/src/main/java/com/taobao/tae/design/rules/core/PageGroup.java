package com.taobao.tae.design.rules.core;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, with no getters involved. propOrder fixes the XML element order as
 * id, pageGroupName, addiable, sortedPageTypes, which is not the order the fields are declared in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "pageGroupName", "addiable", "sortedPageTypes" })
@XmlRootElement(name = "pageGroup")
public class PageGroup implements Cloneable, DesignRulesInfo {

	@XmlElement(name = "id", required = true)
	protected Integer id;

	@XmlElement(name = "pageGroupName", required = true)
	protected String pageGroupName;

	// Serialized as a sortedPageTypes wrapper holding one pageTypeId child per entry. Entries keep
	// the order they were read in.
	@XmlElementWrapper(name = "sortedPageTypes", required = true)
	@XmlElement(name = "pageTypeId", required = true)
	public List<Integer> sortedPageTypes;

	@XmlElement(name = "addiable", required = true)
	public boolean addiable;

	/**
	 * Gets the value of the pageGroupName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPageGroupName() {
		return pageGroupName;
	}

	/**
	 * Sets the value of the pageGroupName property.
	 * 
	 * @param pageGroupName
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPageGroupName(String pageGroupName) {
		this.pageGroupName = pageGroupName;
	}

	/**
	 * @return the sortedPageTypes
	 */
	public List<Integer> getSortedPageTypes() {
		// Returns the live list, not a copy. It is null when neither the XML nor the setter has
		// supplied it.
		return sortedPageTypes;
	}

	/**
	 * @param sortedPageTypes
	 *            the sortedPageTypes to set
	 */
	public void setSortedPageTypes(List<Integer> sortedPageTypes) {
		this.sortedPageTypes = sortedPageTypes;
	}

	public boolean isAddiable() {
		return addiable;
	}

	public void setAddiable(boolean addiable) {
		this.addiable = addiable;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

}
