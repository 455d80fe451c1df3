/*
 * JPA entity mapping one row of SDK_CONTENT_CLASSES to a mutable bean with an id, an owning user,
 * a site category and a name, read and written only through plain accessors.
 */
package com.taobao.tae.sdk.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A class of the contents of a shop's CMS (a row of SDK_CONTENT_CLASSES).
 */
@Entity(name = "ContentClassDO")
@Table(name = "SDK_CONTENT_CLASSES")
public class ContentClassDO {

	@Id
	private Long id;

	/**
	 * USER_ID and SITE_CATEGORY_ID are boxed Longs, so a null column reads back as null, not zero.
	 */
	@Column(name = "USER_ID")
	private Long userId;

	@Column(name = "SITE_CATEGORY_ID")
	private Long siteCategoryId;

	@Column(name = "NAME")
	private String name;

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

	public Long getSiteCategoryId() {
		return siteCategoryId;
	}

	public void setSiteCategoryId(Long siteCategoryId) {
		this.siteCategoryId = siteCategoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
