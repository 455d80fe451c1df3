/*
 * Renders a system module by taking the Module stored under "module" in the render context and
 * re-reading site.xml from its site template's directory. It then asks the module manager for the
 * system module with that site and module id and returns its HTML. If site.xml cannot be parsed,
 * the site template already attached to the module is used instead.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.manager.ModuleManager;
import com.taobao.tae.sdk.model.Module;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemModuleRender")
public class SystemModuleRender implements ModuleRender {

	@Autowired
	private ModuleManager moduleManager;

	@Override
	public String render(final ModuleRenderContext moduleRenderContext) throws NullPointerException, IllegalArgumentException, RenderException,
			RenderEngineException {
		// The context must hold a Module under "module"; without it the next line throws
		// NullPointerException.
		final Module module = (Module) moduleRenderContext.getContext().get("module");
		final ModuleTemplate moduleTemplate = module.getModuleTemplate();
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		final File siteDescriptor = new File(siteTemplate.getTemplateDirectoryAbsolutePath(), "site.xml");
		try {
			// Parsing on every call means edits to site.xml on disk take effect on the next
			// render.
			siteTemplate = TemplateUtil.parseSite(siteDescriptor);
		} catch (final Exception e) {
			// keep the module's own site template if site.xml cannot be parsed
		}
		final String moduleID = module.getModuleID();
		final SystemModule systemModule = this.moduleManager.getSystemModule(siteTemplate, moduleID);
		final String content = systemModule.getHtmlContent();
		return content;
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.SYSTEM;
	}

}
