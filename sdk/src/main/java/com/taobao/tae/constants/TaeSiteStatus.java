/*
 * Two site usage states, NOT_USE with code 0 and USING with code 1, each carrying a Chinese label
 * read through getComments.
 */
package com.taobao.tae.constants;

public enum TaeSiteStatus {

    NOT_USE( 0,  "未使用"),
    USING( 1,  "使用中");

    TaeSiteStatus(Integer value, String comments) {
        this.value = value;
        this.comments = comments;
    }
    private Integer value;

    public Integer getValue() {
        return value;
    }

    public String getComments() {
        return comments;
    }

    private String comments;
}
