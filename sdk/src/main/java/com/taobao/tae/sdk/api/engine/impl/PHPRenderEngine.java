/*
 * Renders PHP through one QuercusExecutor that each instance owns. init must run before rendering,
 * and the factory does this. Source text and page files are both executed into the caller's
 * writer, and the deprecated string variant buffers the output in memory and returns it. Every
 * failure from the executor is rethrown as a RenderException that keeps the original message and
 * cause.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.caucho.quercus.env.Env;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.engine.RenderEngine;
import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import javax.annotation.Nonnull;

public class PHPRenderEngine implements RenderEngine {

    /**
     * Created with the engine and reused for every render, so all calls on one engine share its
     * state.
     */
    private final QuercusExecutor quercusExecutor = new QuercusExecutor();

    public void init() {
        quercusExecutor.init();
    }

    @Nonnull
    public QuercusExecutor getQuercusExecutor() {
        return this.quercusExecutor;
    }

    private void setEnvContext(Env env, RenderContext renderContext) {
        for (Map.Entry<String, Object> entry : renderContext.getContext().entrySet()) {
            env.setSpecialValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    @Deprecated
    public String render(String source, RenderContext renderContext) throws RenderException,
            RenderEngineException {
        // The output is gathered in memory and returned as a string once the page has finished
        // rendering.
        Writer writer = new StringWriter();
        render(source, renderContext, writer);
        return writer.toString();
    }

    @Override
    public void render(String source, RenderContext renderContext, Writer writer)
            throws RenderException, RenderEngineException {
        try {
            // Exceptions of any type from the executor are caught and wrapped in a
            // RenderException, so callers see only that type.
            this.quercusExecutor.executePageCode(source, renderContext, writer);
        } catch (Exception e) {
            throw new RenderException(e.getMessage(), e);
        }
    }

    @Override
    public void render(File page, RenderContext renderContext, Writer writer)
            throws RenderException {
        try {
            this.quercusExecutor.executePage(page, renderContext, writer);
        } catch (Exception e) {
            throw new RenderException(e.getMessage(), e);
        }
    }

    @Override
    public EngineLanguage getEngineLanguage() {
        return EngineLanguage.PHP;
    }
}
