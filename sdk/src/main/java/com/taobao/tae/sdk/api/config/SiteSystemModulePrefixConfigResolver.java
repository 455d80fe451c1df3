package com.taobao.tae.sdk.api.config;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class SiteSystemModulePrefixConfigResolver implements ConfigResolver<ModulePrefix> {

    public static SiteSystemModulePrefixConfigResolver INSTANCE = new SiteSystemModulePrefixConfigResolver();

    private SiteSystemModulePrefixConfigResolver() {

    }


    /**
     * 与本地配置文件中的一致
     *
     * @return a key prefix in local configuration file
     */
    @Nonnull
    @Override
    public String getConfigNamePrefix() {
        return "site.template.system.module.prefix.";
    }

    /**
     * @param siteID site id
     * @param value specified content to resolve
     * @return a ModulePrefix
     */
    @Nonnull
    @Override
    public ModulePrefix resolve(int siteID, String value) {
        ModulePrefix modulePrefix = new ModulePrefix(siteID);
        // A null or blank value gives a ModulePrefix with an empty system set and a null local
        // prefix.
        if (StringUtils.isBlank(value)) {
            return modulePrefix;
        }

        // Parts are not trimmed, and duplicates collapse in the set. "a,,b" also adds an empty
        // prefix.
        String[] prefixs = value.split(",");
        for (String prefix : prefixs) {
            modulePrefix.addSysteModulePrefix(prefix);
        }
        return modulePrefix;
    }

}
