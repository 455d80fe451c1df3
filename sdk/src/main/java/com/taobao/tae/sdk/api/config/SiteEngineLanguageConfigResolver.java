/*
 * Singleton resolver that builds a SiteEngineLanguage for each key like "site.engine.languages.7",
 * turning the value into a list of language names.
 */
package com.taobao.tae.sdk.api.config;

import com.taobao.commons.lang.StringUtil;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * 解析{@code site.engine.languages}配置。
 */
public class SiteEngineLanguageConfigResolver implements ConfigResolver<SiteEngineLanguage> {
    public static final SiteEngineLanguageConfigResolver INSTANCE = new SiteEngineLanguageConfigResolver();

    private SiteEngineLanguageConfigResolver() {}

    @Nonnull
    public String getConfigNamePrefix() {
        return "site.engine.languages.";
    }

    @Nonnull
    public SiteEngineLanguage resolve(int siteID, String value) {
        // The value is handed to StringUtil.toList with a comma separator; the SiteEngineLanguage
        // constructor then removes repeated names.
        List<String> languagesList = StringUtil.toList(value, ",");
        SiteEngineLanguage siteEngineLanguage = new SiteEngineLanguage(siteID, languagesList);
        return siteEngineLanguage;
    }
}
