/*
 * Turns a flat name-to-value config map into a map keyed by site ID, with a ConfigResolver
 * choosing entries by name prefix and building one object per site. Each wanted key is the prefix
 * followed by an integer. That suffix becomes the site ID, and the entry's value goes to resolve.
 * Entries that do not match are silently skipped.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.BaseUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 站点配置解析器
 */
public class SiteConfigParser extends BaseUtil {

    /**
     * 
     * @param configResolver
     * @param configsMap
     * @throws IllegalArgumentException if configResolver's {@link ConfigResolver#getConfigNamePrefix()} return null
     */
    public static <T> Map<Integer/* siteID */, T> parse(ConfigResolver<T> configResolver,
            Map<String/*configName*/, String> configsMap) throws IllegalArgumentException{

        String configNamePrefix = configResolver.getConfigNamePrefix();
        if (configNamePrefix==null) {
            throw new IllegalArgumentException();
        }
        // A concurrent map, so the returned result can be shared between threads; two keys that
        // parse to the same ID (for example "...012" and "...12") leave whichever came last in
        // iteration order.
        Map<Integer, T> configObjectsMap = Maps.newConcurrentMap();
        for (Map.Entry<String, String> entry : configsMap.entrySet()) {
            String configName = entry.getKey();
            if (!configName.startsWith(configNamePrefix)) {
                continue;
            }
            // With prefix "site.sale.types.", the key "site.sale.types.12" yields "12" and site
            // 12, while "site.sale.types.1.5" passes isNumber, fails Integer.valueOf and is
            // skipped by the catch below.
            String siteIDString = StringUtils.substringAfter(configName, configNamePrefix);
            if (!NumberUtils.isNumber(siteIDString)) {
                continue;
            }
            Integer siteID;
            try {
                siteID = Integer.valueOf(siteIDString);
            } catch (NumberFormatException e) {
                continue;
            }
            T config = configResolver.resolve(siteID, entry.getValue());
            configObjectsMap.put(siteID, config);
        }
        return configObjectsMap;
    }

}
