/*
 * Attribute callback that answers "all" when the element's src contains a fixed host name, and
 * otherwise returns the given key unchanged.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.Map;

public class EmbedTagCallback implements AttributeCallback {

	@Override
	public String filterValue(TBMLFilter filter, String key,
			Map<String, String> attribute) {
		String value = attribute.get("src");
		if (value != null && value.contains("taobao.123show.com")) {
			return "all";
		}
		return key;
	}

}
