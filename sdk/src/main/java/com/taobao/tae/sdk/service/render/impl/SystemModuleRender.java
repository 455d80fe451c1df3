/*
 * Returns a system module's stored template content without running a render engine. The context's
 * module ID is used as a CSS selector name to look the module up through the injected
 * ModuleManager.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.manager.ModuleManager;
import com.taobao.tae.sdk.model.SystemModuleDO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemModuleRender")
public class SystemModuleRender implements ModuleRender {

  @Autowired
  private ModuleManager moduleManager;

  @Override
  public String render(ModuleRenderContext moduleRenderContext) throws NullPointerException,
      IllegalArgumentException, RenderException, RenderEngineException {
    String systemModuleID = moduleRenderContext.getModuleID();
    SystemModuleDO systemModule = moduleManager.getSystemModuleByCssSelectorName(systemModuleID);


    // The stored template content is returned as is, with no validation, filtering or URL
    // rewriting.
    String content = systemModule.getTemplateContent();

    return content;
  }

  @Override
  public ModuleType getModuleType() {
    return ModuleType.SYSTEM;
  }

}
