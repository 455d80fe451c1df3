/*
 * Plain mutable holder for an app's name, description, thumbnail and last-modified date, all kept
 * as strings with no checks or conversions.
 */
package com.taobao.tae.sdk.model;

/**
 * 
 *@file  App.java
 *@describe 应用实体类：应用目录名称、说明、缩略图及最后修改日期
 */
public class App {

	/**
	 * Protected, like the other fields, so subclasses can read and write it without going through
	 * the setters.
	 */
	protected String name;

	protected String description;

	protected String thumbnail;

	/**
	 * Held as text as given; nothing here parses or validates the date.
	 */
	protected String lastModifiedDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
