/*
 * Holds the engine languages one site supports, as an immutable, ordered set of strings.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * 站点支持的引擎语言配置
 *
 */
public class SiteEngineLanguage {
    private final int siteID;
    // Note:不要改Set<String>为Set<Integer>
    private final Set<String> supportedEngineLanguagesSet;


    public SiteEngineLanguage(int siteID, Collection<String> supportedEngineLanguages) {
        this.siteID = siteID;
        // A linked set keeps first-seen order and drops repeats: ["js","php","js"] becomes [js,
        // php].
        Set<String> supportedEngineLanguagesSet = Sets.newLinkedHashSet();
        for (String supportedEngineLanguage : supportedEngineLanguages) {
            supportedEngineLanguagesSet.add(supportedEngineLanguage);
        }
        // The set is copied from the input collection before wrapping, so later changes to the
        // caller's collection do not show here.
        this.supportedEngineLanguagesSet = Collections.unmodifiableSet(supportedEngineLanguagesSet);
    }
    public int getSiteID() {
        return siteID;
    }

    @Nonnull
    @ReadOnly
    public Set<String> getSupportedEngineLanguagesSet() {
        return supportedEngineLanguagesSet;
    }
}
