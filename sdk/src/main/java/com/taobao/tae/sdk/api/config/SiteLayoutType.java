/*
 * One named layout type and its columns, kept in insertion order and keyed by column name. The
 * parser and SiteLayout reach the package-private fields directly. The public getters expose the
 * same map and derived views.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class SiteLayoutType {
    final String name;
    final Map<String, SiteLayoutColumn> siteLayoutColumnsMap;

    protected SiteLayoutType(String name) {
        this.name = name;
        // A linked map keeps columns in the order the config listed them, which toString and the
        // names view follow.
        siteLayoutColumnsMap = Maps.newLinkedHashMap();
    }

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{name=\'").append(name).append('\'');
		sb.append(", columns=").append(siteLayoutColumnsMap.values());
		sb.append('}');
		return sb.toString();
	}
    
    /**
     * A column with an existing name replaces the stored column but keeps its original position,
     * since re-putting into a LinkedHashMap does not change order.
     */
    SiteLayoutType addSiteLayoutColumn(SiteLayoutColumn column) {
        String name = column.getName();
        siteLayoutColumnsMap.put(name, column);
        return this;
    }

    /**
     * @return non null
     */
    @Nonnull
    public String getName() {
        return name;
    }

    /**
     * @return possible empty map, non null
     */
    @Nonnull
    public Map<String, SiteLayoutColumn> getSiteLayoutColumnsMap() {
        return siteLayoutColumnsMap;
    }

    /**
     *
     * @param siteLayoutColumnName may be null
     * @return null if not found
     */
    public SiteLayoutColumn getSiteLayoutColumn(String siteLayoutColumnName) {
        return siteLayoutColumnsMap.get(siteLayoutColumnName);
    }

    /**
     * @return readonly set of name, non null
     */
    @Nonnull
    @ReadOnly
    public Set<String> getSiteLayoutColumnNamesSet() {
        // Live key view of the column map, not a copy.
        return siteLayoutColumnsMap.keySet();
    }

    /**
     * @return readonly sorted set of width, non null
     */
    @Nonnull
    @ReadOnly
    public Set<String> getSiteLayoutColumnWidthSet() {
        // Distinct widths sorted as strings, so "200" and "1000" come out as [1000, 200].
        Set<String> layoutColumnWidthSet = Sets.newTreeSet();
        for (SiteLayoutColumn siteLayoutColumn :  siteLayoutColumnsMap.values()) {
            String width = siteLayoutColumn.getWidth();
            layoutColumnWidthSet.add(width);
        }
        return Collections.unmodifiableSet(layoutColumnWidthSet);
    }


}
