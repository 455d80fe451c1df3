/*
 * Renders an app's content by passing a RenderContext and the cached template code for the app's
 * BizType to that type's LayoutRender. If rendering fails, a message built from the key
 * "module.render.failed" with the module ID and the error text is logged and returned in place of
 * the content.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.enums.BizType;
import com.taobao.tae.sdk.api.render.LayoutRender;
import com.taobao.tae.sdk.api.util.ComponentCache;
import com.taobao.tae.sdk.model.Module;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("appRenderManager")
public class AppRenderManager extends BaseManager{

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    @Autowired
    private AppManager appManager;

    private final ComponentCache componentCache = ComponentCache.INSTANCE;

    /**
     * Render the content by app name
     *
     * @param appName
     * @param context
     * @return
     */
    public String render(String appName, Map<String, Object> context) {
        String renderedModuleContent = null;

        // getLayoutRender can return null; the resulting NullPointerException is thrown inside the
        // try below and ends in the failure message.
        LayoutRender layoutRender = appManager.getLayoutRender(appName);
        // The caller's map is wrapped together with a fresh empty map, so each render starts with
        // its own second map.
        RenderContext renderContext = new RenderContext(context, Maps.newHashMap());
        // The context must hold a Module under "module". It is read only on the failure path,
        // where a missing entry throws outside the catch.
        Module module = (Module) context.get("module");

        // getBizType loads the app config again on its own, falling back to MARKET, so the
        // template code and the renderer are selected by separate reads.
        BizType bizType = appManager.getBizType(appName);
        String vmcode = componentCache.get(bizType);
        try {
            renderedModuleContent = layoutRender.render(renderContext, vmcode);
        } catch (Exception e) {
            String message = defaultMessage.getMessage("module.render.failed", new Object[]{module.getModuleID(), e.getMessage()});
            renderedModuleContent = message;
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
        }
        return renderedModuleContent;
    }

}
