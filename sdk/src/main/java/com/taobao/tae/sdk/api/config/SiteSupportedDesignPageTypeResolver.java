/*
 * Converts a comma-separated list of integer codes into the design page types a site supports,
 * skipping codes that PageType.fromValue does not recognise and returning a read-only list.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.StringUtil;
import com.taobao.tae.sdk.api.model.PageType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class SiteSupportedDesignPageTypeResolver implements
		ConfigResolver<List<PageType>> {

	public static final SiteSupportedDesignPageTypeResolver INSTANCE = new SiteSupportedDesignPageTypeResolver();

	private SiteSupportedDesignPageTypeResolver() {

	}

	@Nonnull
	@Override
	public String getConfigNamePrefix() {
		return "site.supported.design.page.type.";
	}

	@Nonnull
	@Override
	public List<PageType> resolve(int siteID, String value) {
		List<PageType> pageTypeList = Lists.newLinkedList();
		// The result follows the iteration order of this set, and duplicate codes collapse into
		// one entry.
		Set<Integer> pageTypesSet = StringUtil.toIntegerSet(value, ",");
		for (Integer pageType : pageTypesSet) {
			PageType tmp = PageType.fromValue(pageType);
			if(tmp != null){
				pageTypeList.add(tmp);
			}
		}
		return Collections.unmodifiableList(pageTypeList);
	}

}
