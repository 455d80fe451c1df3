/*
 * Holds the template type IDs one site supports, as a set and as comma-separated text.
 */
package com.taobao.tae.sdk.api.config;

import com.taobao.commons.lang.StringUtil;

import java.util.Set;

import javax.annotation.Nonnull;

public class SiteTemplateType {
    private final int siteID;
    private final Set<Integer> supportedTemplateTypesSet;
    public SiteTemplateType(int siteID, @Nonnull Set<Integer> supportedTemplateTypesSet) {
        this.siteID = siteID;
        // Stores the caller's set as given, with no copy or wrapper, so changes through either
        // reference are shared.
        this.supportedTemplateTypesSet = supportedTemplateTypesSet;
    }

    @Nonnull
    public String getSupportedTemplateTypes() {
        // Formats the set with StringUtil.toCSV each time it is called.
        return StringUtil.toCSV(supportedTemplateTypesSet);
    }
    public int getSiteID() {
        return siteID;
    }
    @Nonnull
    public Set<Integer> getSupportedTemplateTypesSet() {
        return supportedTemplateTypesSet;
    }

}
