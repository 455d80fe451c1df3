/*
 * Renders a named layout template against a render context into a string. It also reports the
 * business type the renderer handles.
 */
package com.taobao.tae.sdk.api.render;

import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.enums.BizType;

import javax.annotation.Nonnull;

public interface LayoutRender {
	@Nonnull
    String render(@Nonnull RenderContext context, @Nonnull String layoutTemplateName) throws NullPointerException, IllegalArgumentException,
            RenderException, RenderEngineException;
	
	BizType getBizType();
}
