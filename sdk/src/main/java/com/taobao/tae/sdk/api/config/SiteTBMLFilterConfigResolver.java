/*
 * Singleton resolver that turns each "tbmlfilter.config.<siteID>" value into a
 * SiteTBMLFilterConfig.
 */
package com.taobao.tae.sdk.api.config;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * 解析{@code tbmlfilter.config}配置。
 */
public class SiteTBMLFilterConfigResolver implements ConfigResolver<SiteTBMLFilterConfig> {
    public static final SiteTBMLFilterConfigResolver INSTANCE = new SiteTBMLFilterConfigResolver();

    private SiteTBMLFilterConfigResolver() {}

    @Nonnull
    public String getConfigNamePrefix() {
        return "tbmlfilter.config.";
    }

    @Nonnull
    public SiteTBMLFilterConfig resolve(int siteID, String value) {
        String[] values = StringUtils.split(value, ",");
        int i = 0;
        // Arguments are evaluated left to right, so i++ reads tokens 0, 1 and 2: "a.xml,cfg1,2"
        // gives file "a.xml", ID "cfg1", version "2". Fewer than three tokens throws, and extra
        // tokens are ignored.
        SiteTBMLFilterConfig siteTBMLFilterConfig = new SiteTBMLFilterConfig(siteID, values[i++], values[i++], values[i++]);
        return siteTBMLFilterConfig;
    }
}
