/*
 * A plain bean for one property and value pair of a SKU. ItemManagerImpl fills it from item
 * property pairs and then groups SKUs by the two text fields.
 */
package com.taobao.tae.openservice.domain;

/** One property value of a SKU, such as colour "red": the property and value ids and texts. */
public class OpenItemSkuPropertiesDO {
	/**
	 * The id is a String, unlike the Long ids next to it, and the mapping code in ItemManagerImpl
	 * never sets it.
	 */
	private String id;
	private Long skuId;
	private Long propertyId;
	private Long valueId;
	/**
	 * getSkuProperties and getSkuPropertyValues match this text with an exact equals, so its
	 * spelling must be the same on every SKU.
	 */
	private String propertyText;
	private String valueText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getSkuId() {
		return skuId;
	}

	public void setSkuId(Long skuId) {
		this.skuId = skuId;
	}

	public Long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(Long propertyId) {
		this.propertyId = propertyId;
	}

	public Long getValueId() {
		return valueId;
	}

	public void setValueId(Long valueId) {
		this.valueId = valueId;
	}

	public String getPropertyText() {
		return propertyText;
	}

	public void setPropertyText(String propertyText) {
		this.propertyText = propertyText;
	}

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}
}
