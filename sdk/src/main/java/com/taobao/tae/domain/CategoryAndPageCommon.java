package com.taobao.tae.domain;

/**
 * What the items of a site navigator have in common: the page they lead to, their name and whether
 * they are selected.
 */
public class CategoryAndPageCommon {

    protected Long id;

    protected Long pageId;

    protected String name;

    protected Boolean selected;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
