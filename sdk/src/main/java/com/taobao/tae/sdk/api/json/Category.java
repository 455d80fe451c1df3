/*
 * Category is one node of a shop category tree read with Jackson. Id, userId, name and children
 * are mapped from JSON properties of the same names, while the parent link is ignored by Jackson
 * and is only set in code. Both ids are kept as strings, and the int accessors parse them on each
 * call.
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Lists;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 店铺分类：分类ID、所属用户、名称、父分类及子分类
 */
public class Category {

    @JsonProperty("id")
    private String id;

    @JsonProperty("userId")
    private String userId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("children")
    private List<Category> children;

    @JsonIgnore
    private Category parentCategory;

    public String getId() {
        return id;
    }

    /**
     * Integer.parseInt throws NumberFormatException when id is null or not a plain decimal int;
     * for example "12" gives 12 and "12a" throws.
     */
    @JsonIgnore
    public int getIntID() {
        return Integer.parseInt(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * This getter parses the same way, so a null or non-numeric userId throws here.
     */
    @JsonIgnore
    public int getIntUserID() {
        return Integer.parseInt(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parent; null for a top-level category. */
    @JsonIgnore
    public Category getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;
    }

    /**
     * When no list was set, this getter creates an empty one and stores it, so callers get a
     * non-null list they can add children to.
     */
    @JsonIgnore
    public List<Category> getChildren() {
        if (children == null) {
            children = Lists.newArrayList();
        }
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }
}
