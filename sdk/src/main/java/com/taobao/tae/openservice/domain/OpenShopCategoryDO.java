/*
 * A bean for one shop category row, together with the page id and parent name used alongside it.
 * Category, parent and shop ids are Integers while pageId is a Long, so the two kinds of id cannot
 * be swapped without a conversion.
 */
package com.taobao.tae.openservice.domain;

/**
 * A category of a shop's items: the columns of SHOP_CATEGORY_MAPPER, and the page that shows it.
 */
public class OpenShopCategoryDO {

	private Integer id;
	/**
	 * parentCatName holds the parent's name next to this id, and nothing here keeps the two in
	 * step.
	 */
	private Integer parentId;
	private Integer shopId;
	private String name;
	private String iconUrl;
	/**
	 * A null pageId means no page has been set for this category.
	 */
	private Long pageId;
	private String parentCatName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Long getPageId() {
		return pageId;
	}

	public void setPageId(Long pageId) {
		this.pageId = pageId;
	}

	public String getParentCatName() {
		return parentCatName;
	}

	public void setParentCatName(String parentCatName) {
		this.parentCatName = parentCatName;
	}
}
