package com.taobao.tae.sdk.api.model;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An empty propOrder means no order is fixed for the child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "page")
public class Page  {

	// CollapsedStringAdapter trims and collapses whitespace, so "  a   b " is read as "a b".
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String name;
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String file;
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String thumbnail;
	// Typed as Object so the description can hold any content.
	protected Object description;
	// type is written as an XML attribute, not a child element.
	@XmlAttribute(required = true)
	protected PageType type;
	//网页原始文件数据内容
	@XmlTransient
	protected String rawContent;
	//网页包含的模块列表
	@XmlTransient
	private Map<String, ModuleTemplate> modulesMap;
	//网页包含的网店风格模板
	@XmlTransient
	private SiteTemplate siteTemplate;

	public void setSiteTemplate(SiteTemplate siteTemplate) {
		this.siteTemplate = siteTemplate;
	}

	public SiteTemplate getSiteTemplate() {
		return this.siteTemplate;
	}

	public Map<String, ModuleTemplate> getModulesMap() {
		// A LinkedHashMap keeps modules in the order they were first added.
		if (modulesMap == null) {
			modulesMap = Maps.newLinkedHashMap();
		}
		return modulesMap;
	}

	public Page addModule(ModuleTemplate moduleTemplate) {
		// A second module with the same id replaces the first but keeps its position. Returns this
		// so calls can be chained.
		getModulesMap().put(moduleTemplate.getId(), moduleTemplate);
		return this;
	}

	public String getRawContent() {
		return rawContent;
	}

	public void setRawContent(String rawContent) {
		this.rawContent = rawContent;
	}

	/**
	 * 获取name属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置name属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * 获取file属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFile() {
		return file;
	}

	/**
	 * 设置file属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFile(String value) {
		this.file = value;
	}

	/**
	 * 获取thumbnail属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getThumbnail() {
		// Stores "" on first read. After that the field is no longer null and is marshalled as an
		// empty element.
		if (thumbnail == null) {
			thumbnail = "";
		}
		return thumbnail;
	}

	/**
	 * 设置thumbnail属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setThumbnail(String value) {
		this.thumbnail = value;
	}

	/**
	 * 获取description属性的值。
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getDescription() {
		return description;
	}

	/**
	 * 设置description属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link Object }
	 * 
	 */
	public void setDescription(Object value) {
		this.description = value;
	}

	/**
	 * 获取type属性的值。
	 * 
	 * @return possible object is {@link PageType }
	 * 
	 */
	public PageType getType() {
		return type;
	}

	/**
	 * 设置type属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link PageType }
	 * 
	 */
	public void setType(PageType value) {
		this.type = value;
	}
}
