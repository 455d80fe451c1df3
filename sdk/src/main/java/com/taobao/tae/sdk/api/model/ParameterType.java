package com.taobao.tae.sdk.api.model;

import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of a module parameter's value (attribute ptype of param in module.xml). resolveValue
 * turns the text of the value into that type, and throws when the text does not fit it.
 */
@XmlType(name = "ptype")
@XmlEnum
public enum ParameterType {

	@XmlEnumValue("string")
	STRING("string"),
	@XmlEnumValue("number")
	NUMBER("number") {
		@Override
		public Object resolveValue(String value) {
			return Long.valueOf(value.trim());
		}
	},
	@XmlEnumValue("boolean")
	BOOLEAN("boolean") {
		@Override
		public Object resolveValue(String value) {
			if (!"true".equalsIgnoreCase(value.trim()) && !"false".equalsIgnoreCase(value.trim())) {
				throw new IllegalArgumentException(value);
			}
			return Boolean.valueOf(value.trim());
		}
	},
	/** CSV of item ids */
	@XmlEnumValue("item")
	ITEM("item", true),
	/** CSV of shop category ids */
	@XmlEnumValue("category")
	CATEGORY("category", true),
	/** CSV of coupon ids */
	@XmlEnumValue("coupon")
	COUPON("coupon", true),
	/** CSV of the item ids whose rates are shown */
	@XmlEnumValue("itemRate")
	ITEMRATE("itemRate", true);

	private final String value;
	/** whether the value is a CSV of ids */
	private final boolean ids;

	ParameterType(String value) {
		this(value, false);
	}

	ParameterType(String value, boolean ids) {
		this.value = value;
		this.ids = ids;
	}

	public String value() {
		return value;
	}

	public Object resolveValue(String value) {
		return ids ? toIDsList(value) : value;
	}

	/** The shown name of a type value, from the message key "label.&lt;value&gt;". */
	public String getLabel(String value) {
		return CallerClassMessage.DEFAULT.getMessage("label." + value);
	}

	private static List<Long> toIDsList(String value) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : StringUtil.toList(value, ",")) {
			ids.add(Long.valueOf(id));
		}
		return ids;
	}

	public static ParameterType fromValue(String value) {
		for (ParameterType type : ParameterType.values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
