/*
 * Contract for obtaining the render engine that handles a given engine language.
 */
package com.taobao.tae.sdk.api.engine;

import javax.annotation.Nonnull;

public interface RenderEngineFactory {

    @Nonnull
    RenderEngine createRenderEngine(EngineLanguage engineLanguage) throws UnsupportedOperationException;
}
