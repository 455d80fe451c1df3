/*
 * Lists the input kinds a parameter form can use, bound to XML by JAXB through each constant's
 * string value. resolveValue turns a Param into its current value. Most kinds return the param's
 * own value, while select, range and checkbox derive it from the option list.
 */
package com.taobao.tae.sdk.api.model;

import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

@XmlType(name = "formType")
@XmlEnum
public enum FormType {

	@XmlEnumValue("text")
	TEXT("text") {
	},

	@XmlEnumValue("textarea")
	TEXTAREA("textarea") {
	},

	@XmlEnumValue("select")
	SELECT("select") {
		@Override
		public String resolveValue(Param param) {
			List<Option> optinosList = param.getOptionsList();
			if (optinosList.isEmpty()) {
				return null;
			}
			// Starts from the first option and is overwritten by each option whose selected mark
			// is non-blank, so the last selected one wins; with none selected, the first option's
			// value is returned.
			String value = optinosList.get(0).getValue();
			for (Option option : optinosList) {
				if (StringUtils.isNotBlank(option.getSelected())) {
					value = option.getValue();
				}
			}
			return value;
		}
	},

	@XmlEnumValue("range")
	RANGE("range") {
		@Override
		public String resolveValue(Param param) {
			return SELECT.resolveValue(param);
		}
	},

	@XmlEnumValue("checkbox")
	CHECKBOX("checkbox") {
		@Override
		public String resolveValue(Param param) {
			List<Option> optinosList = param.getOptionsList();
			if (optinosList.isEmpty()) {
				return null;
			}
			StringBuilder valueBuilder = new StringBuilder();
			for (Option option : optinosList) {
				if (StringUtils.isNotBlank(option.getSelected())) {
					// Each selected value is followed by "@_@", including the last, so selecting a
					// and c gives "a@_@c@_@", and selecting none gives an empty string.
					valueBuilder.append(option.getValue()).append("@_@");
				}
			}
			return valueBuilder.toString();
		}
	},

	@XmlEnumValue("categoryForm")
	CATEGORY_FORM("categoryForm") {
	},

	@XmlEnumValue("itemForm")
	ITEM_FORM("itemForm") {
	},

	@XmlEnumValue("itemRateForm")
	ITEM_RATE_FORM("itemRateForm") {
	},

	@XmlEnumValue("couponForm")
	COUPON_FORM("couponForm") {
	}, ;

	private final String value;

	FormType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static FormType fromValue(String v) {
		for (FormType c : FormType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// No match, including a null argument, throws with the unmatched text as the message.
		throw new IllegalArgumentException(v);
	}

	public String resolveValue(Param param) {
		return param.getValue();
	}

}
