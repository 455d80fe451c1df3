/*
 * Contract for an engine that is initialized once, then renders page source or a page file with a
 * render context into a writer, and reports its language.
 */
package com.taobao.tae.sdk.api.engine;

import java.io.File;
import java.io.Writer;

import javax.annotation.Nonnull;

public interface RenderEngine {

    void init();

    @Deprecated
    String render(String source, RenderContext renderContext) throws RenderException, RenderEngineException;

    void render(String source, RenderContext renderContext, Writer writer) throws RenderException, RenderEngineException;

    void render(File page, RenderContext renderContext, Writer writer) throws RenderException;

    @Nonnull
    EngineLanguage getEngineLanguage();
}
