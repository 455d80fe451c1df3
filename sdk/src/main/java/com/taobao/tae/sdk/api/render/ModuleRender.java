/*
 * Renders one module from its module render context into a string, and reports the module type the
 * renderer handles.
 */
package com.taobao.tae.sdk.api.render;

import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.enums.ModuleType;

import javax.annotation.Nonnull;

public interface ModuleRender {
    @Nonnull
    String render(@Nonnull ModuleRenderContext context) throws NullPointerException, IllegalArgumentException, RenderException, RenderEngineException;

    ModuleType getModuleType();
}
