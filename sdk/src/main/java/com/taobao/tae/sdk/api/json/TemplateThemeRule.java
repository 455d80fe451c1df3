package com.taobao.tae.sdk.api.json;

/**
 * One rule of a template theme: the module and the name of its theme.
 */
public class TemplateThemeRule {

    private String moduleID;

    private String moduleTheme;

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModuleTheme() {
        return moduleTheme;
    }

    public void setModuleTheme(String moduleTheme) {
        this.moduleTheme = moduleTheme;
    }
}
