/*
 * ConfigParser for ApplySite entries whose parse ignores the given content and returns null.
 */
package com.taobao.tae.sdk.api.config;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 解析应用站点配置
 */
class ApplySiteConfigParser implements ConfigParser<ApplySite> {
    @Nonnull
    public Map<String, ApplySite> parse(String configContent) throws Exception {
        return null;
    }
}
