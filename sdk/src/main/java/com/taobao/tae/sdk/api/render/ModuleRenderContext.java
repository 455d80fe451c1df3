/*
 * Extends the generic render context with the identity of one module render: module, template and
 * site-category ids, plus the module template and its directory on disk. Builders fill these
 * through setters after construction. equals and hashCode combine the superclass state with the
 * three id strings only. Two contexts with equal ids but a different template object or directory
 * therefore compare equal.
 */
package com.taobao.tae.sdk.api.render;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.model.ModuleTemplate;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;

public class ModuleRenderContext extends RenderContext {

    public static final String MODULE_REGION_WIDTH = "regionWidth";

    /**
     * Context key under which the builder stores the map of resolved module parameters, by
     * parameter name.
     */
    public static final String MODULE_PARAMETERS_CONTEXT_NAME = "_MODULE";

    public String moduleID;

    public String templateID;

    public String siteCategoryId;

    private ModuleTemplate moduleTemplate;

    private File moduleDirectory;

    public ModuleRenderContext(Map<String, Object> context, Map<String, Object> envContext) throws NullPointerException {
        super(context, envContext);
    }

    public ModuleRenderContext() {
        // Linked maps keep context entries in insertion order.
        this(Maps.<String, Object> newLinkedHashMap(), Maps.<String, Object> newLinkedHashMap());
    }

    public File getModuleDirectory() {
        return moduleDirectory;
    }

    public void setModuleDirectory(File moduleDirectory) {
        this.moduleDirectory = moduleDirectory;
    }

    public ModuleTemplate getModuleTemplate() {
        return moduleTemplate;
    }

    public void setModuleTemplate(ModuleTemplate moduleTemplate) {
        this.moduleTemplate = moduleTemplate;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setModuleID(@Nonnull String moduleID) {
        this.moduleID = moduleID;
    }

    public void setTemplateID(@Nonnull String templateID) {
        this.templateID = templateID;
    }

    public String getSiteCategoryId() {
        return siteCategoryId;
    }

    public void setSiteCategoryId(String siteCategoryId) {
        this.siteCategoryId = siteCategoryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ModuleRenderContext))
            return false;
        if (!super.equals(o))
            return false;

        ModuleRenderContext that = (ModuleRenderContext) o;

        // The comparison is null-safe: two null ids count as equal, and a null id against a
        // non-null one does not.
        if (moduleID != null ? !moduleID.equals(that.moduleID) : that.moduleID != null)
            return false;
        if (templateID != null ? !templateID.equals(that.templateID) : that.templateID != null)
            return false;
        if (siteCategoryId != null ? !siteCategoryId.equals(that.siteCategoryId) : that.siteCategoryId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each null field contributes 0, so contexts that differ only by null ids hash alike,
        // matching equals.
        result = 31 * result + (moduleID != null ? moduleID.hashCode() : 0);
        result = 31 * result + (templateID != null ? templateID.hashCode() : 0);
        result = 31 * result + (siteCategoryId != null ? siteCategoryId.hashCode() : 0);
        return result;
    }
}
