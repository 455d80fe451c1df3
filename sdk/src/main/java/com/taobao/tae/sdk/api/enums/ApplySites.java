/*
 * Maps site codes 65, 64 and 66 to constants with localized display text. It turns loose string
 * input, such as a comma-separated site list, into a single site, falling back to AE_WINPORT_BASIC
 * for unknown or unparsable values.
 */
package com.taobao.tae.sdk.api.enums;

import com.google.common.collect.Lists;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 建站应用站点枚举
 * 
 */
public enum ApplySites {
	AE_WINPORT_BASIC(65), TMALL_BRAND_SELF(64), MICRO_SHOP(66);
	private final int value;
	private final String valueAsString;
	private final String display;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	ApplySites(int value) {
		this.value = value;
		this.valueAsString = String.valueOf(value);
		// Display text is looked up once per constant with keys such as "site.65"; toString
		// returns it.
		this.display = this.defaultMessage.getMessage("site." + value);
	}

	@Override
	public String toString() {
		return this.display;
	}

	public String getDisplay() {
		return this.display;
	}

	public static String toDisplay(String applySites) {
		String formattedApplySite = format(applySites);
		if (formattedApplySite == null) {
			return "";
		}
		// format never returns null and always yields an int string, so this parse cannot fail;
		// for example "66,65" gives 66 and then the MICRO_SHOP display.
		return toDisplay(Integer.valueOf(formattedApplySite));
	}

	public static String toDisplay(int applySite) {
		for (ApplySites site : values()) {
			if (site.value == applySite) {
				return site.toString();
			}
		}
		// An unknown code gives an empty string rather than a default site.
		return "";
	}

	public static List<Integer> toList() {
		List<Integer> lists = Lists.newArrayList();
		for (ApplySites site : values()) {
			lists.add(site.value);
		}
		return lists;
	}

	/**
	 * Keeps only the text before the first comma, so "65,12" becomes "65". Null, empty or
	 * non-integer input gives "65" from AE_WINPORT_BASIC.
	 */
	@Nonnull
	public static String format(String applySites) {
		String formattedApplySite = StringUtils.substringBefore(applySites,
				",");
		// isNumber also accepts decimals such as "6.5", so parseInt is the check that the text is
		// a whole int.
		if (NumberUtils.isNumber(formattedApplySite)) {
			try {
				Integer.parseInt(formattedApplySite);
				return formattedApplySite;
			} catch (NumberFormatException e) {
				// not an int value, fall back to the default site
			}
		}
		return AE_WINPORT_BASIC.getValueAsString();
	}

	@Nonnull
	public static ApplySites valueOf(int applySiteValue) {
		for (ApplySites applySites : values()) {
			if (applySites.value == applySiteValue) {
				return applySites;
			}
		}
		return AE_WINPORT_BASIC;
	}

	@Nonnull
	public static ApplySites toApplySites(String applySiteValue) {
		String formattedApplySite = format(applySiteValue);
		// This parse cannot throw because format only returns int strings; "99" parses and then
		// maps to the default through valueOf.
		int formattedApplySiteValue = Integer.parseInt(formattedApplySite);
		return valueOf(formattedApplySiteValue);
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the valueAsString
	 */
	@Nonnull
	public String getValueAsString() {
		return valueAsString;
	}
}
