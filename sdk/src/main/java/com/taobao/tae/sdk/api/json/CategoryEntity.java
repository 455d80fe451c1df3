/*
 * One node of a category tree read from JSON: a string id plus child nodes under "children".
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Lists;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 类目节点，包含类目ID及其子类目
 */
public class CategoryEntity {
    @JsonProperty("id")
    private String id;

    @JsonProperty("children")
    private List<CategoryEntity> children;

    public String getId() {
        return id;
    }

    @JsonIgnore
    public int getIntID() {
        // Throws NumberFormatException when the id is null or not a decimal integer.
        return Integer.parseInt(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public List<CategoryEntity> getChildren() {
        // A missing list is replaced by an empty one, so callers can iterate or add without a null
        // check.
        if (children == null) {
            children = Lists.newArrayList();
        }
        return children;
    }

    public void setChildren(List<CategoryEntity> children) {
        this.children = children;
    }
}
