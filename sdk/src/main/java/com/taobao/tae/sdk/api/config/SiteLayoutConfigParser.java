/*
 * Parses properties text where each key is "siteID#typeName" and each value is a comma list of
 * "columnName@width". It builds one SiteLayout per site ID, holding one SiteLayoutType per type
 * name and one SiteLayoutColumn per column. The content is loaded with java.util.Properties, so
 * standard escaping and comment lines apply. A repeated key keeps only its last value.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

class SiteLayoutConfigParser implements ConfigParser<SiteLayout> {
    /**
     * 
     * @param siteLayoutConfigPropertiesContent  SiteLayout配置内容，example content:
     *                  <code>
     *                  2156#type0=main@940,leftNail@100
     *                  2156#type1=centerNail@640,leftNail@200,rightNail@200
     *                  </code>
     * @return Map key is SiteID, value is SiteLayout, never null. 
     * @throws IOException 
     */
    @Nonnull
    public Map<String, SiteLayout> parse(String siteLayoutConfigPropertiesContent) throws IOException {
        Properties siteLayoutConfigProperties = new Properties();
        // Properties.load reads "2156#type0=main@940" as the key "2156#type0", because '#' starts
        // a comment only at the beginning of a line.
        siteLayoutConfigProperties.load(new StringReader(siteLayoutConfigPropertiesContent));
        return parseSiteLayoutMap(siteLayoutConfigProperties);
    }

    Map<String, SiteLayout> parseSiteLayoutMap(Properties siteLayoutConfigProperties) {
        Map<String, SiteLayout> siteLayoutMap = Maps.newHashMap();

        // Properties iteration order is unspecified, so types are added in no fixed order; columns
        // within one value keep their listed order.
        for (Map.Entry<Object, Object> entry : siteLayoutConfigProperties.entrySet()) {
            String key = entry.getKey().toString();  // siteID#type1,siteID#type0
            String value = entry.getValue().toString();  // centerNail@640,leftNail@200,rightNail@200,main@940,leftNail@100
            // Each key must contain '#': StringUtils.split collapses adjacent separators and drops
            // empty parts, and a key with no second part makes idAndClass[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] idAndClass = StringUtils.split(key, "#");
            String id = idAndClass[0].trim(); // 站点ID
            SiteLayout siteLayout = siteLayoutMap.get(id);
            if (siteLayout == null) {
                siteLayout = new SiteLayout(id);
                siteLayoutMap.put(id, siteLayout);
            }
            String className = idAndClass[1].trim();  // 布局类型名
            SiteLayoutType siteLayoutType = siteLayout.siteLayoutTypesMap.get(className);
            if (siteLayoutType==null) {
                siteLayoutType = new SiteLayoutType(className);
                siteLayout.siteLayoutTypesMap.put(className, siteLayoutType);
            }
            // For "centerNail@640,leftNail@200" this yields two columns, centerNail with width
            // "640" and leftNail with width "200"; each item needs an '@' or nameAndWidth[1]
            // throws.
            String[] nameAndWidthArray = StringUtils.split(value, ",");  ///centerNail@640
            for (String nameAndWidthValue : nameAndWidthArray) {
                String[] nameAndWidth = StringUtils.split(nameAndWidthValue.trim(), "@");
                String columnName = nameAndWidth[0].trim();
                String columnWidth = nameAndWidth[1].trim();
                SiteLayoutColumn siteLayoutColumn = new SiteLayoutColumn(columnName, columnWidth);
                siteLayoutType.addSiteLayoutColumn(siteLayoutColumn );
            }
        }
        return siteLayoutMap;
    }
}
