/*
 * Renders the page found in a given directory into a string.
 */
package com.taobao.tae.sdk.api.render;

import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;

import java.io.File;

public interface PageRender {
    public String render(File pageDirectory) throws NullPointerException, IllegalArgumentException, RenderException,
            RenderEngineException;
}
