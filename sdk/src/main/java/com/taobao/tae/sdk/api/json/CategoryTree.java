/*
 * Holds the category forest read from "cateTree", along with a trigger string, and flattens it
 * into a map from integer id to node. getCategoryEntitiesMap starts at each root and, through
 * initCategoryEntitiesMap, visits every descendant depth-first. Each node at any depth can then be
 * found by its id, and a fresh map is built on every call.
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class CategoryTree {
    @JsonProperty("trigger")
    private String trigger;

    @JsonProperty("cateTree")
    private List<CategoryEntity> value = Collections.emptyList();

    @JsonIgnore
    public List<CategoryEntity> getValue() {
        if (value == null) {
            value = Lists.newArrayList();
        }
        return value;
    }

    @JsonIgnore
    public void setValue(List<CategoryEntity> value) {
        this.value = value;
    }

    @JsonIgnore
    public String getTrigger() {
        return trigger;
    }

    @JsonIgnore
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    @Nonnull
    @JsonIgnore
    public Map<Integer, CategoryEntity> getCategoryEntitiesMap() {
        Map<Integer, CategoryEntity> categoryEntitiesMap = Maps.newHashMap();

        for (CategoryEntity categoryEntity : getValue()) {
            initCategoryEntitiesMap(categoryEntity, categoryEntitiesMap);
        }

        return categoryEntitiesMap;
    }

    public void initCategoryEntitiesMap(CategoryEntity categoryEntity, Map<Integer, CategoryEntity> categoryEntitiesMap) {
        int id = categoryEntity.getIntID();
        // With duplicate ids, the node visited last wins. A non-numeric id throws from getIntID
        // and aborts the whole walk.
        categoryEntitiesMap.put(id, categoryEntity);
        for (CategoryEntity child : categoryEntity.getChildren()) {
            initCategoryEntitiesMap(child, categoryEntitiesMap);
        }
    }
}
