/*
 * Sale types with codes 1 to 3, bound to JAXB as integer enum values, with lookups by number and
 * by digit string.
 */
package com.taobao.tae.sdk.api.enums;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 版本销售类型
 * 
 */
@XmlType(name = "saleType")
@XmlEnum(Integer.class)
public enum SaleType {

	@XmlEnumValue(value = "1") COMMON_SELL(1, "常规售卖"), 
	@XmlEnumValue(value = "2") CUSTOM_MADE(2, "定制"), 
	@XmlEnumValue(value = "3") SELF_USE(3, "自用");

	/**
	 * Built from constants that already exist when static fields initialize, so it holds no nulls;
	 * the map cannot be changed.
	 */
	private static Map<Integer, SaleType> map = ImmutableMap.of(1, COMMON_SELL, 2,
			CUSTOM_MADE, 3, SELF_USE);

	private final int value;

	private final String name;

	SaleType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public static SaleType fromNumber(Integer type) {
		// An unknown or null number gives null.
		return map.get(type);
	}

	/**
	 * 获取销售类型
	 * 
	 * @param name 
	 *            销售类型值
	 * @return 销售类型
	 */
	@Nonnull
	public static SaleType from(String name) {
		for (SaleType saleType : SaleType.values()) {
			// The string is compared with the code's digits, so "2" gives CUSTOM_MADE, while
			// "CUSTOM_MADE" matches nothing and falls back to COMMON_SELL. toUpperCase has no
			// effect on digits, and a null name throws NullPointerException.
			if (name.toUpperCase()
					.equals(String.valueOf(saleType.getValue()))) {
				return saleType;
			}
		}
		return COMMON_SELL;
	}

	/**
	 * 获取销售类型Map
	 * 
	 * @return 销售类型Map
	 */
	@Nonnull
	public static Map<Integer, SaleType> getSaleTypesMap() {
		return map;
	}

	/**
	 * @return Returns the value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
