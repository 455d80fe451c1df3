/*
 * JPA entity for one key/value row of SDK_SYSTEM_PROPERTIES; the value is raw text for callers to
 * interpret.
 */
package com.taobao.tae.sdk.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A setting of the SDK database (such as shop.default.id), a row of sdk_system_properties.csv.
 */
@Entity(name = "SystemPropertyDO")
@Table(name = "SDK_SYSTEM_PROPERTIES")
public class SystemPropertyDO {

	/**
	 * The id is assigned, with no generation strategy.
	 */
	@Id
	private Integer id;

	/**
	 * The key is required (nullable=false), while PROPERTY_VALUE may be null.
	 */
	@Column(name = "PROPERTY_KEY", nullable = false)
	private String key;

	@Column(name = "PROPERTY_VALUE")
	private String value;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
