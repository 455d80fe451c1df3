/*
 * Keeps a widget's parent and child links inside its string fields. Parents are a comma-separated
 * id list in which every id is followed by a comma, for example "7,9,". Children are JSON mapping
 * a region name to an ordered list of ids. Every child edit parses that JSON, changes the map, and
 * writes it back with persistenceChildren. Parent edits rebuild the string instead.
 */
package com.taobao.tae;

import com.google.common.collect.Maps;
import com.taobao.tae.common.util.JsonUtil;
import com.taobao.tae.domain.SiteWidgetDO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;

/**
 * 维护widget的父子关系及参数解析
 */
public class WidgetHelper {


    /**
     * 叠加父widget
     */
    public static void addParent(SiteWidgetDO siteWidgetDO, Long taeWidgetId) {
        // A blank value starts a new list. Otherwise a trailing comma is added first if it is
        // missing, so "7" becomes "7,9,". No check is made for an id that is already there.
        String parent=siteWidgetDO.getParents();
        if (StringUtils.isBlank(parent)) {
            parent=taeWidgetId+",";
        }else{
            parent=(parent.endsWith(",") ? parent: parent+",")+taeWidgetId+",";
        }

        siteWidgetDO.setParents(parent);
    }

    public static  boolean hasParent(SiteWidgetDO siteWidgetDO, Long taeWidgetId){
                String parent=siteWidgetDO.getParents();
        if (StringUtils.isBlank(parent)) {
            return false;
        }else{
            // split drops trailing empty tokens, so "7,9," tests against {7,9}.
            return new HashSet<String>(Arrays.asList(parent.split(","))).contains(String.valueOf(taeWidgetId));
        }
    }


    /**
     * 更新父widget
     */
    public static void removeParent(SiteWidgetDO siteWidgetDO, Long needRemoveWidgetId) {
        String parent=siteWidgetDO.getParents();
        // Only null returns early. A non-null string goes on to be split and rebuilt.
        if (parent==null) {
            return;
        }

        List<String> parents=new ArrayList<String>(Arrays.asList(parent.split(",")));
        // Removes only the first matching entry. For example, "1,2,3," without 2 becomes "1,3,".
        // An id that is not present leaves the string unchanged.
        parents.remove(needRemoveWidgetId+"");
        StringBuilder sb=new StringBuilder();
        for (String p : parents) {
            sb.append(p).append(",");
        }
        siteWidgetDO.setParents(sb.toString());
    }

    /**
     * 移除子widget
     * <p/>
     * map 比较小
     */

    public static void removeChild(SiteWidgetDO siteWidgetDO, Long taeWidgetId, String region, int index) {
        if (siteWidgetDO == null) {

            return;
        }
        Map<String, List<Long>> children = parseChildren(siteWidgetDO.getChildren());

        // A missing region means there is nothing to remove.
        if (children.isEmpty() || !children.containsKey(region)) {
            return;
        }

        // The entry at the given index is removed, whatever id it holds. An index at or past the
        // end leaves the children untouched.
        if (children.get(region).size() > index) {
            children.get(region).remove(index);
            siteWidgetDO.setChildren(persistenceChildren(children));
        }
    }


    /**
     * 添加子widget
     */
    public static void addChild(SiteWidgetDO siteWidgetDO, Long taeWidgetId, String region, int index) {
        if (siteWidgetDO == null) {

            return;
        }
        Map<String, List<Long>> children = parseChildren(siteWidgetDO.getChildren());

        // An unknown region is created holding just this id, whatever the index.
        if (!children.containsKey(region)) {
            //新增region
            List<Long> regionChildren = new LinkedList<Long>();
            regionChildren.add(taeWidgetId);
            children.put(region, regionChildren);
            siteWidgetDO.setChildren(persistenceChildren(children));
            return;
        }

        List<Long> regionChildren = children.get(region);

        // If the id already sits at the requested index, nothing changes. If it sits elsewhere, it
        // is inserted again and the earlier entry stays.
        if (regionChildren.indexOf(taeWidgetId) == index) {
            return;
        }

        // An index past the end appends. An index equal to the size also appends, through
        // add(index, id).
        if (index > regionChildren.size()) {
            regionChildren.add(taeWidgetId);
        } else {
            regionChildren.add(index, taeWidgetId);
        }
        siteWidgetDO.setChildren(persistenceChildren(children));
    }


    public static Map<String, List<Long>> parseChildren(String children) {

        // Blank input yields an empty mutable map, so callers can put new regions into it.
        if (StringUtils.isBlank(children)) {
            return Maps.newHashMap();
        }

        TypeReference<Map<String, List<Long>>> type = new TypeReference<Map<String, List<Long>>>() {
        };

        // Expects JSON such as {"main":[1,2]}. The cast is unchecked.
        Map<String, List<Long>> childrenRegion = (Map<String, List<Long>>) JsonUtil.parseJson(children, type);

        return childrenRegion;

    }

    public static String persistenceChildren(Map<String, List<Long>> childrenRegion) {

        return JsonUtil.toJson(childrenRegion);
    }

    public static Map<String, String> parseParams(String paramsString) {

        // Same pattern as parseChildren, but for a flat map from string to string.
        if (StringUtils.isBlank(paramsString)) {
            return Maps.newHashMap();
        }

        TypeReference<Map<String, String>> type = new TypeReference<Map<String, String>>() {
        };

        Map<String, String> params = (Map<String, String>) JsonUtil.parseJson(paramsString, type);

        return params;

    }

    public static void main(String[] args) {
        SiteWidgetDO siteWidgetDO = new SiteWidgetDO();
        // The trace gives main=[123123]. For sub, 1231231222 and 1231231 append because their
        // indexes exceed the size, then 1231231111 goes in at 0. Removing index 2 then drops
        // 1231231222, which leaves sub=[1231231111,123123,1231231].
        addChild(siteWidgetDO, 123123L, "main", 3);
        addChild(siteWidgetDO, 123123L, "sub", 1);
        addChild(siteWidgetDO, 1231231222L, "sub", 2);
        addChild(siteWidgetDO, 1231231L, "sub", 3);
        addChild(siteWidgetDO, 1231231111L, "sub", 0);
        removeChild(siteWidgetDO, 1231231222L, "sub", 2);


        addParent(siteWidgetDO, 123123123L);
        addParent(siteWidgetDO, 1231231233L);
        addParent(siteWidgetDO, 12312312333L);
        // The parents go from "123123123,1231231233,12312312333," to "1231231233," after the two
        // removals.
        removeParent(siteWidgetDO, 12312312333L);
        removeParent(siteWidgetDO, 123123123L);

        System.out.println(siteWidgetDO.getChildren());
        System.out.println(siteWidgetDO.getParents());

    }

}
