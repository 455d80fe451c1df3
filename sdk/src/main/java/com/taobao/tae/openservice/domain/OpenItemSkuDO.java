package com.taobao.tae.openservice.domain;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A SKU of an item: its price, stock and picture, and the property values (colour, size, ...) that
 * make it up.
 */
public class OpenItemSkuDO {
	private Long skuId;
	private Long itemId;
	private Double price;
	private Long quantity;
	private String propertyImageUrl;
	private List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList;

	public Long getSkuId() {
		return skuId;
	}

	public void setSkuId(Long skuId) {
		this.skuId = skuId;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public String getPropertyImageUrl() {
		return propertyImageUrl;
	}

	public void setPropertyImageUrl(String propertyImageUrl) {
		this.propertyImageUrl = propertyImageUrl;
	}

	/** The picture in the given size, as OpenItemDO.getPictureURL(width, height) names it. */
	public String getPropertyImageUrl(String width, String height) {
		OpenItemDO picture = new OpenItemDO();
		picture.setPicUrl(propertyImageUrl);
		return picture.getPictureURL(width, height);
	}

	public List<OpenItemSkuPropertiesDO> getOpenItemSkuPropertiesDOList() {
		return openItemSkuPropertiesDOList;
	}

	public void setOpenItemSkuPropertiesDOList(List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList) {
		this.openItemSkuPropertiesDOList = openItemSkuPropertiesDOList;
	}
}
