/*
 * Holds a link's text, href and target, which are fixed at construction. The highlight flag is the
 * only mutable field and starts false.
 */
package com.taobao.tae.openservice.domain;

public class OpenLinkDO {

    private String text;

    private String href;

    private Integer target;

    private boolean highLight;

    public OpenLinkDO(String pageName, String pageURI, Integer target) {
        text = pageName;
        href = pageURI;
        this.target = target;
    }

    /**
     * This form leaves target null.
     */
    public OpenLinkDO(String name, String linkUrl) {
        text = name;
        href = linkUrl;
    }

    public Integer getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public String getHref() {
        return href;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

}
