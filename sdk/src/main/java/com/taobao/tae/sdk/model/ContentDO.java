/*
 * JPA entity for one row of SDK_CONTENTS, linking a content to its user, class, site category and
 * numeric type, with a title and picture URL. It holds no logic, and every field is a boxed
 * wrapper set through setters, so any column may come back null.
 */
package com.taobao.tae.sdk.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A content of a shop's CMS (a row of SDK_CONTENTS): its class, type, title and picture.
 */
@Entity(name = "ContentDO")
@Table(name = "SDK_CONTENTS")
public class ContentDO {

	/**
	 * The id is assigned, not generated, so the caller supplies it before persisting.
	 */
	@Id
	private Long id;

	@Column(name = "USER_ID")
	private Long userId;

	@Column(name = "CLASS_ID")
	private Long classId;

	@Column(name = "SITE_CATEGORY_ID")
	private Long siteCategoryId;

	/**
	 * Stored as a plain number; nothing here limits which values are allowed.
	 */
	@Column(name = "TYPE")
	private Integer type;

	/**
	 * CONTENT_ID is a separate column from the primary key id, and the two are set independently.
	 */
	@Column(name = "CONTENT_ID")
	private Long contentId;

	@Column(name = "TITLE")
	private String title;

	@Column(name = "PIC_URL")
	private String picUrl;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public Long getSiteCategoryId() {
		return siteCategoryId;
	}

	public void setSiteCategoryId(Long siteCategoryId) {
		this.siteCategoryId = siteCategoryId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
