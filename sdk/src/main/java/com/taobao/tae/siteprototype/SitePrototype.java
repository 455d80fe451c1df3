/*
 * A whole site prototype made of head and foot layouts, site CSS and a list of pages. Its
 * setTemplateId cascades the id into every page and both layouts, and each layout passes it on to
 * its modules.
 */
package com.taobao.tae.siteprototype;

import java.util.List;

public class SitePrototype extends PrototypeCommonInfo{
    private SitePrototypeLayout head;
    private SitePrototypeLayout foot;
    private String siteCss;
    private List<SitePrototypePage> pages;

    /**
     * Only parts present at call time receive the id, so call this after setPages, setHead and
     * setFoot. A null pages list or null layouts are skipped, but a null element inside pages
     * throws NullPointerException.
     */
    @Override
    public void setTemplateId(Integer templateId) {
        super.setTemplateId(templateId);
        if(pages!=null){
            for(SitePrototypePage page:pages){
                page.setTemplateId(templateId);
            }
        }
        if(head!=null){
            head.setTemplateId(templateId);
        }
        if(foot!=null){
            foot.setTemplateId(templateId);
        }
    }

    public SitePrototypeLayout getHead() {
        return head;
    }

    public void setHead(SitePrototypeLayout head) {
        this.head = head;
    }

    public SitePrototypeLayout getFoot() {
        return foot;
    }

    public void setFoot(SitePrototypeLayout foot) {
        this.foot = foot;
    }

    public List<SitePrototypePage> getPages() {
        return pages;
    }

    public void setPages(List<SitePrototypePage> pages) {
        this.pages = pages;
    }

    public String getSiteCss() {
        return siteCss;
    }

    public void setSiteCss(String siteCss) {
        this.siteCss = siteCss;
    }
}
