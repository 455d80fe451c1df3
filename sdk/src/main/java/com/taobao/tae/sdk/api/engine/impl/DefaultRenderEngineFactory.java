/*
 * Singleton factory that, on construction, loads every RenderEngine available to the service
 * loader, initializes each one and indexes it by the language it reports. createRenderEngine
 * returns that shared, already initialized instance rather than building a new one.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ServiceLoaderUtil;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderEngine;
import com.taobao.tae.sdk.api.engine.RenderEngineFactory;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class DefaultRenderEngineFactory implements RenderEngineFactory {

    public static final RenderEngineFactory INSTANCE = new DefaultRenderEngineFactory();

    /**
     * Holds one engine per language; when two loaded engines report the same language, the one
     * loaded later replaces the earlier one.
     */
    private Map<EngineLanguage, RenderEngine> renderEnginesMap = Maps.newHashMap();

    private DefaultRenderEngineFactory() {
        init();
    }

    private void init() {
        List<RenderEngine> renderEnginesList = ServiceLoaderUtil
                .loadServicesList(RenderEngine.class);

        for (RenderEngine renderEngine : renderEnginesList) {
            renderEngine.init(); // 先初始化RenderEngine，再注册到RenderEngineFactory
            EngineLanguage engineLanguage = renderEngine.getEngineLanguage();
            this.renderEnginesMap.put(engineLanguage, renderEngine);
        }
    }

    @Nonnull
    public RenderEngine createRenderEngine(EngineLanguage engineLanguage)
            throws UnsupportedOperationException {
        // A lookup only, so the caller receives the shared engine instance created at startup.
        return this.renderEnginesMap.get(engineLanguage);
    }
}
