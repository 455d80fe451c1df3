/*
 * Carries a site's id, name, domain, owner user id and category as a serializable bean.
 * copy4remote builds a new instance by copying each field through its setter, and toString leaves
 * the category out.
 */
package com.taobao.tae.common.context;

import java.io.Serializable;

/**
 * The site (shop) a request runs for: its id, name, domain, owner and site category.
 */
public class Site implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a primitive int and reads 0 until set, while userId and siteCategory are boxed and
	 * stay null until set.
	 */
	private int id;
	private String name;
	private String domain;
	private Long userId;
	private Integer siteCategory;

	/** Copies every field into a new instance. */
	public Site copy4remote() {
		// The copy shares the same String, Long and Integer objects as this Site. Those are
		// immutable, so setting a field on one copy never changes the other.
		Site remoteSite = new Site();
		remoteSite.setId(getId());
		remoteSite.setName(getName());
		remoteSite.setDomain(getDomain());
		remoteSite.setUserId(getUserId());
		remoteSite.setSiteCategory(getSiteCategory());
		return remoteSite;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getSiteCategory() {
		return siteCategory;
	}

	public void setSiteCategory(Integer siteCategory) {
		this.siteCategory = siteCategory;
	}

	@Override
	public String toString() {
		return "Site[id=" + id + ",name=" + name + ",domain=" + domain + ",userId=" + userId + "]";
	}
}
