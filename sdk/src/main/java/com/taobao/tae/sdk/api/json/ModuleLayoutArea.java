/*
 * Describes one module placed in a layout area. Only the instance id and prototype id are bound to
 * JSON, under "id" and "pid". The name, module id, content, system and script flags, and order are
 * marked to be left out of JSON and live in memory.
 */
package com.taobao.tae.sdk.api.json;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ModuleLayoutArea {
    @JsonProperty("id")
    private Integer moduleInstanceID;
    @JsonProperty("pid")
    private Integer modulePrototypeID;
    @JsonIgnore
    private String moduleName;
    @JsonIgnore
    private String moduleID;
    @JsonIgnore
    private String moduleContent;
    /**
     * The boolean flags default to false until set.
     */
    @JsonIgnore
    private boolean isSystemModule;
    @JsonIgnore
    private boolean isJavaScriptedModule;
    /**
     * An Integer that stays null until setModuleOrder is called, so unboxing it before then throws
     * NullPointerException.
     */
    @JsonIgnore
    private Integer moduleOrder;

    @JsonIgnore
    public boolean isJavaScriptedModule() {
        return isJavaScriptedModule;
    }

    @JsonIgnore
    public void setJavaScriptedModule(boolean isJavaScriptedModule) {
        this.isJavaScriptedModule = isJavaScriptedModule;
    }

    @JsonIgnore
    public Integer getModuleOrder() {
        return moduleOrder;
    }

    public void setModuleOrder(Integer moduleOrder) {
        this.moduleOrder = moduleOrder;
    }

    @JsonIgnore
    public boolean isSystemModule() {
        return isSystemModule;
    }

    public void setSystemModule(boolean isSystemModule) {
        this.isSystemModule = isSystemModule;
    }

    @JsonIgnore
    public String getModuleID() {
        return moduleID;
    }

    @JsonIgnore
    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    @JsonIgnore
    public String getModuleContent() {
        return moduleContent;
    }

    public void setModuleContent(String moduleContent) {
        this.moduleContent = moduleContent;
    }

    @JsonIgnore
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    @JsonProperty("id")
    public Integer getModuleInstanceID() {
        return moduleInstanceID;
    }

    /**
     * Despite the parameter name moduleID, this sets the instance id, not the moduleID field.
     */
    public void setModuleInstanceID(Integer moduleID) {
        this.moduleInstanceID = moduleID;
    }

    @JsonProperty("pid")
    public Integer getModulePrototypeID() {
        return modulePrototypeID;
    }

    public void setModulePrototypeID(Integer modulePrototypeID) {
        this.modulePrototypeID = modulePrototypeID;
    }
}
