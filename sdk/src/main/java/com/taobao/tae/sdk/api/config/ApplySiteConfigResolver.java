/*
 * Singleton resolver for keys starting with "site." that passes the site ID and raw value straight
 * into a new ApplySite.
 */
package com.taobao.tae.sdk.api.config;

import javax.annotation.Nonnull;

/**
 * 解析应用站点配置
 */
public class ApplySiteConfigResolver implements ConfigResolver<ApplySite> {
    public static final ApplySiteConfigResolver INSTANCE = new ApplySiteConfigResolver();

    private ApplySiteConfigResolver() {}

    @Nonnull
    public String getConfigNamePrefix() {
        // This prefix also matches keys such as "site.sale.types.3", but there the remaining
        // suffix is not numeric, so SiteConfigParser skips them.
        return "site.";
    }

    @Nonnull
    public ApplySite resolve(int siteID, String value) {
        ApplySite applySite = new ApplySite(siteID, value);
        return applySite;
    }
}
