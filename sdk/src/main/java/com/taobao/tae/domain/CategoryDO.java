/*
 * Holds a tree of shop categories in which each category lists its sub-categories in the same
 * type, so a hierarchy nests through the categories field. getCategories returns the field as it
 * was set, null included, while getChildren lets callers iterate without checking for null.
 */
package com.taobao.tae.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A shop category: its id, owner, name and logo, its sub-categories, and other values (such as the
 * parent's id) by name.
 */
public class CategoryDO {

    private Long id;

    private Long userId;

    private String name;

    private String logo;

    private List<CategoryDO> categories;

    /**
     * Holds extra values keyed by name; it stays null until setOthers is called.
     */
    private Map<String, Object> others;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<CategoryDO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDO> categories) {
        this.categories = categories;
    }

    /** The sub-categories; empty, never null. */
    public List<CategoryDO> getChildren() {
        // A null field gives a fresh empty list on each call, so anything added to that list is
        // not kept; use setCategories to store children.
        return categories == null ? new ArrayList<CategoryDO>() : categories;
    }

    public Map<String, Object> getOthers() {
        return others;
    }

    public void setOthers(Map<String, Object> others) {
        this.others = others;
    }
}
