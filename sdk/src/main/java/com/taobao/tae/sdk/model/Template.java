/*
 * Plain bean describing one template: its identity, name, location on disk, owning shop, metadata
 * such as version, language and change notes, the sites it applies to, and the SiteTemplate it
 * belongs to. Every field has a getter and a setter with no checks or conversion. The fields are
 * protected, so subclasses can read and set them directly.
 */
package com.taobao.tae.sdk.model;

import com.taobao.tae.sdk.api.model.SiteTemplate;

/**
 * 
 *@file  Template.java
 *@describe 模板实体类
 */
public class Template{
	
	/**
	 * 模板ID
	 */
	protected String id;
	
	/**
	 * 模板名称
	 */
	protected String name;
	
	/**
	 * 模板路径
	 */
	protected String path;
	
	/**
	 * 模板所在文件夹名称
	 */
	protected String directoryName;

	/**
	 * 所属的店铺标识ID
	 */
	protected Integer shopID;

	/**
	 * 所属的店铺类型
	 */
	protected String shopType;
	
	/**
	 * 最后修改时间
	 */
	protected String lastModifiedDate;
	
	/**
	 * 模板缩略图
	 */
	protected String thumbnail;
	
	/**
	 * 模板描述
	 */
	protected String description;

	/**
	 * 模板所属语言
	 */
	protected String language;
	

	/**
	 * 模板修改描述，类似于修改信息
	 */
	protected String changeNotes;
	
	/**
	 * 模板版本
	 */
	protected String version;
	
	/**
	 * 该模板将要使用到的站点
	 */
	protected String applySites;
	
	/**
	 * Object reference kept alongside the plain fields; nothing in this class keeps it in step
	 * with id or path.
	 */
	protected SiteTemplate siteTemplate;
	
	
	/**
	 * Held as one string; this class does not split or check it.
	 */
	public String getApplySites() {
		return applySites;
	}
	public void setApplySites(String applySites) {
		this.applySites = applySites;
	}
	
	public SiteTemplate getSiteTemplate() {
		return siteTemplate;
	}
	public void setSiteTemplate(SiteTemplate siteTemplate) {
		this.siteTemplate = siteTemplate;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}
	public String getDirectoryName() {
		return directoryName;
	}
	/**
	 * Boxed Integer, so null means no shop is set, and callers that unbox it must check for null
	 * first.
	 */
	public Integer getShopID() {
		return shopID;
	}
	public String getShopType() {
		return shopType;
	}
	/**
	 * The date is kept as text and never parsed here, so its format is whatever the setter
	 * received.
	 */
	public String getLastModifiedDate() {
		return lastModifiedDate;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getDescription() {
		return description;
	}
	public String getLanguage() {
		return language;
	}
	public String getChangeNotes() {
		return changeNotes;
	}
	public String getVersion() {
		return version;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	public void setShopID(Integer shopID) {
		this.shopID = shopID;
	}
	public void setShopType(String shopType) {
		this.shopType = shopType;
	}
	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setChangeNotes(String changeNotes) {
		this.changeNotes = changeNotes;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	

}
