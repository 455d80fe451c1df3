/*
 * Holds a category's rid and its child ids, both as strings bound by Jackson to JSON keys of the
 * same names.
 */
package com.taobao.tae.sdk.api.json;

import org.codehaus.jackson.annotate.JsonProperty;

public class CategoryData {
    @JsonProperty("rid")
    private String rid;
    @JsonProperty("childIds")
    private String childIds;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getChildIds() {
        return childIds;
    }

    public void setChildIds(String childIds) {
        this.childIds = childIds;
    }
}
