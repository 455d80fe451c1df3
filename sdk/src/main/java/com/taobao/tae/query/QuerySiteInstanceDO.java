/*
 * Serializable bean holding a user id, several ids and type codes for a site, its category and its
 * prototype, and two boolean switches, each read and written through plain accessors with no logic
 * between them. The boxed Integer and Long fields start as null and the booleans start as false,
 * so an unset number can be told apart from zero while an unset switch cannot.
 */
package com.taobao.tae.query;

import java.io.Serializable;

public class QuerySiteInstanceDO implements Serializable {
	
	/**
	 * Fixing the serial version keeps serialized copies readable across recompiles; changing it
	 * makes streams written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -4689120995422115757L;
	
	private Integer id;
    private Long userId;
    private Integer siteDefault;
    private Integer siteType;
    private Integer siteId;
    private Integer siteCategoryId;
    private Integer siteCategoryType;
    private Integer sitePrototypeId;
    /**
     * Its accessors are getInUser and setInUser, so bean introspection and property mapping see
     * this as the property inUser, not isInUser.
     */
    private Integer isInUser;
    private Integer siteInstanceType;
    
    private boolean withSiteCategory;
    
    private boolean withSitePrototype;
    
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getSiteDefault() {
		return siteDefault;
	}

	public void setSiteDefault(Integer siteDefault) {
		this.siteDefault = siteDefault;
	}

	public Integer getSiteType() {
		return siteType;
	}

	public void setSiteType(Integer siteType) {
		this.siteType = siteType;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getSiteCategoryId() {
		return siteCategoryId;
	}

	public void setSiteCategoryId(Integer siteCategoryId) {
		this.siteCategoryId = siteCategoryId;
	}

	public Integer getSiteCategoryType() {
		return siteCategoryType;
	}

	public void setSiteCategoryType(Integer siteCategoryType) {
		this.siteCategoryType = siteCategoryType;
	}

	public Integer getSitePrototypeId() {
		return sitePrototypeId;
	}

	public void setSitePrototypeId(Integer sitePrototypeId) {
		this.sitePrototypeId = sitePrototypeId;
	}

	public Integer getSiteInstanceType() {
		return siteInstanceType;
	}

	public void setSiteInstanceType(Integer siteInstanceType) {
		this.siteInstanceType = siteInstanceType;
	}

	public Integer getInUser() {
		return isInUser;
	}

	public void setInUser(Integer inUser) {
		this.isInUser = inUser;
	}

	public boolean isWithSiteCategory() {
		return withSiteCategory;
	}

	public void setWithSiteCategory(boolean withSiteCategory) {
		this.withSiteCategory = withSiteCategory;
	}

	public boolean isWithSitePrototype() {
		return withSitePrototype;
	}

	public void setWithSitePrototype(boolean withSitePrototype) {
		this.withSitePrototype = withSitePrototype;
	}
}
