/*
 * Singleton resolver that maps each "site.sale.types.<siteID>" entry to a SiteSaleType.
 */
package com.taobao.tae.sdk.api.config;

import com.taobao.commons.lang.StringUtil;

import java.util.Set;

import javax.annotation.Nonnull;

public class SiteSaleTypeConfigResolver implements ConfigResolver<SiteSaleType> {
    public static final SiteSaleTypeConfigResolver INSTANCE = new SiteSaleTypeConfigResolver();

    private SiteSaleTypeConfigResolver() {
    }

    @Nonnull
    public String getConfigNamePrefix() {
        return "site.sale.types.";
    }

    @Nonnull
    public SiteSaleType resolve(int siteID, String value) {
        // The comma list is converted by StringUtil.toIntegerSet, and the resulting set is wrapped
        // read-only by the SiteSaleType constructor.
        Set<Integer> saleTypesSet = StringUtil.toIntegerSet(value, ",");
        SiteSaleType siteSaleType = new SiteSaleType(siteID, saleTypesSet);
        return siteSaleType;
    }
}
