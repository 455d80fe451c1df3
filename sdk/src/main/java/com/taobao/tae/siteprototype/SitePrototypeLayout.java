/*
 * A prototype layout: a layout component name plus a map from region name to the modules placed in
 * that region. setTemplateId forwards the id to every module in every region.
 */
package com.taobao.tae.siteprototype;

import java.util.List;
import java.util.Map;

public class SitePrototypeLayout extends PrototypeCommonInfo{
    private String layoutComponent;
    private Map<String,List<SitePrototypeModule>> regionComponent;

    @Override
    public void setTemplateId(Integer templateId) {
        super.setTemplateId(templateId);
        if(regionComponent!=null){
            for(String key:regionComponent.keySet()){
                List<SitePrototypeModule> sitePrototypeModules = regionComponent.get(key);
                if(sitePrototypeModules!=null){
                    for(SitePrototypeModule module:sitePrototypeModules){
                        module.setTemplateId(templateId);
                    }
                }
            }
        }
    }


    public String getLayoutComponent() {
        return layoutComponent;
    }

    public void setLayoutComponent(String layoutComponent) {
        this.layoutComponent = layoutComponent;
    }

    public Map<String, List<SitePrototypeModule>> getRegionComponent() {
        return regionComponent;
    }

    public void setRegionComponent(Map<String, List<SitePrototypeModule>> regionComponent) {
        this.regionComponent = regionComponent;
    }
}
