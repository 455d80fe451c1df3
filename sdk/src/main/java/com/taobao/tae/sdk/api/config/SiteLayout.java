/*
 * Groups a site's layout types by name and derives combined views over all their columns.
 * SiteLayoutConfigParser fills the type map directly, and callers read it through the getters.
 * Column names and widths from every type are merged into sorted, read-only sets.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class SiteLayout {
    /**
     * Kept as the trimmed string from the config key, not parsed to an int like the IDs in the
     * other site config classes.
     */
    private final String siteID;
    /**
     * Package-private so the parser in this package can look up and insert types directly.
     */
    final Map<String, SiteLayoutType> siteLayoutTypesMap = Maps.newHashMap();

    protected SiteLayout(String siteID) {
        this.siteID = siteID;
    }

    /**
     * Keyed by the type's name, so adding a type with an existing name replaces the earlier one.
     */
    SiteLayout addSiteLayoutType(SiteLayoutType siteLayoutType) {
        siteLayoutTypesMap.put(siteLayoutType.getName(), siteLayoutType);
        return this;
    }

    /**
     *
     * @return non null
     */
    @Nonnull
    public String getSiteID() {
        return siteID;
    }

    /**
     * never null. 
     * @return non null
     */
    @Nonnull
    public Collection<SiteLayoutType> getSiteLayoutTypes() {
        // Returns the backing map's live values view, not a copy.
        return siteLayoutTypesMap.values();
    }

    /**
     * never null. 
     * @return non null
     */
    @Nonnull
    public Map<String, SiteLayoutType> getSiteLayoutTypesMap() {
        return siteLayoutTypesMap;
    }

    /**
     * 
     * @param siteLayoutTypeName may not null
     * @return siteLayoutType, if not found, then null is  returned
     */
    public SiteLayoutType getSiteLayoutType(String siteLayoutTypeName) {
        return siteLayoutTypesMap.get(siteLayoutTypeName);
    }

    /**
     * never null. 
     * @return  non null
     */
    @Nonnull
    @ReadOnly
    public Set<String> getSiteLayoutTypeNamesSet() {
        return siteLayoutTypesMap.keySet();
    }

    /**
     * never null. 只读
     * 
     * @return readonly set, non null
     */
    @Nonnull
    @ReadOnly
    public Set<String> getSiteLayoutColumnNamesSet() {
        // A tree set merges names shared by several types once and sorts them; types with columns
        // {main, leftNail} and {centerNail, leftNail} give [centerNail, leftNail, main].
        Set<String> layoutColumnNamesSet = Sets.newTreeSet();
        for (SiteLayoutType siteLayoutType : siteLayoutTypesMap.values()) {
            layoutColumnNamesSet.addAll(siteLayoutType.siteLayoutColumnsMap.keySet());
        }
        return Collections.unmodifiableSet(layoutColumnNamesSet);
    }

    /**
     * @return readonly , non null
     */
    @Nonnull
    @ReadOnly
    public Set<String> getSiteLayoutColumnWidthSet() {
        // Widths are strings, so the sort is lexicographic: "940", "100" and "1000" come out as
        // [100, 1000, 940].
        Set<String> layoutColumnWidthSet = Sets.newTreeSet();
        for (SiteLayoutType siteLayoutType : siteLayoutTypesMap.values()) {
            for (SiteLayoutColumn siteLayoutColumn : siteLayoutType.siteLayoutColumnsMap.values()) {
                String width = siteLayoutColumn.getWidth();
                layoutColumnWidthSet.add(width);
            }
        }
        return Collections.unmodifiableSet(layoutColumnWidthSet);
    }

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{siteID=\'").append(siteID).append('\'');
		sb.append(", ").append(siteLayoutTypesMap);
		sb.append('}');
		return sb.toString();
	}
}
