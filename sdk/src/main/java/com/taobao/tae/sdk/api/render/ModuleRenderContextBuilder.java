/*
 * Creates a module render context from a module template and a settings map. It also builds a
 * read-only map from string keys to lists of module contexts for a page in a template directory,
 * selected by layout type name and order.
 */
package com.taobao.tae.sdk.api.render;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.model.ModuleTemplate;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface ModuleRenderContextBuilder {
    ModuleRenderContext newModuleRenderContext(final ModuleTemplate moduleTemplate,
            final Map<String, Object> contextMap);

    @Nonnull
    @ReadOnly
    Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap(File templateDirectory, File pageFile,
            String layoutTypeName, int layoutOrder) throws Exception;
}
