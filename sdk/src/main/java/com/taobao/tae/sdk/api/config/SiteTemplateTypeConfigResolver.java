/*
 * Singleton resolver that builds a SiteTemplateType for each "site.template.types.<siteID>" entry.
 */
package com.taobao.tae.sdk.api.config;

import com.taobao.commons.lang.StringUtil;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * TBML模板类型解析器。
 */
public class SiteTemplateTypeConfigResolver implements ConfigResolver<SiteTemplateType> {
    public static final SiteTemplateTypeConfigResolver INSTANCE = new SiteTemplateTypeConfigResolver();

    private SiteTemplateTypeConfigResolver() {}

    @Nonnull
    public String getConfigNamePrefix() {
        return "site.template.types.";
    }

    @Nonnull
    public SiteTemplateType resolve(int siteID, String value) {
        // The comma-separated value becomes an integer set through StringUtil.toIntegerSet, and
        // SiteTemplateType stores that set as given.
        Set<Integer> templateTypesSet = StringUtil.toIntegerSet(value, ",");
        SiteTemplateType siteTemplateType = new SiteTemplateType(siteID, templateTypesSet);
        return siteTemplateType;
    }
}
