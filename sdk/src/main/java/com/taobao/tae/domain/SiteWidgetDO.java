package com.taobao.tae.domain;

/**
 * A widget of a site page: the ids of its parents ("5,7,") and of its children by region (JSON,
 * {"region":[id,...]}).
 */
public class SiteWidgetDO {

    private String parents;

    private String children;

    public String getParents() {
        return parents;
    }

    public void setParents(String parents) {
        this.parents = parents;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }
}
