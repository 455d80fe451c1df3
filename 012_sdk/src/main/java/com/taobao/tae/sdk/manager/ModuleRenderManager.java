/*
 * Builds the combined CSS, LESS and JavaScript resource URLs for sets of modules, and renders a
 * single module into content. The URL helpers assemble paths from template, theme and module IDs
 * and return null when there is nothing to combine; system modules are resolved through
 * ModuleManager and contribute their own CSS and script URLs. Rendering takes a Module and gets
 * its template, parsing the descriptor for TAE modules when needed. It then picks a system or
 * local render context, runs the ModuleRender that ModuleManager supplies, and stores the result
 * or an error message on the module. After each render attempt that produced a context, the
 * template's root directory has its modification time set to now.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块渲染管理
 */
@Service("moduleRenderManager")
public class ModuleRenderManager extends BaseManager {

	/**
	 * Formats the render-failure message from the key module.render.failed, with the module ID
	 * passed twice followed by the exception message.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	
	@Autowired
	private ModuleRenderContextBuilder moduleRenderContextBuilder;
	
	@Autowired
	private ModuleManager moduleManager;
	
	public String getCombinedModuleCssResourcesURL(String templateDirectoryName, String themeName, Set<String> moduleIDsSet) {
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}
		
		// Path layout is /resource/combined/css/{template}/{theme}/{IDs as CSV}; for template
		// shop, theme red and the single ID nav the result is /resource/combined/css/shop/red/nav.
		// With several IDs their order follows the set's iteration.
		String moduleIDsCVS = StringUtil.toCSV(moduleIDsSet);
		StringBuilder modulesCombinedCssURLBuilder = new StringBuilder("/resource/combined/css/")
		        .append(templateDirectoryName).append("/").append(themeName).append("/").append(moduleIDsCVS);
		return modulesCombinedCssURLBuilder.toString();
	}
	
	public String getCombinedModuleLessResourcesURL(String templateDirectoryName, String themeName, Set<String> moduleIDsSet) {
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}
		
		// htdocsDirectory is inherited from BaseManager; each module is looked up at
		// {htdocs}/{template}/modules/{moduleID} and kept only if FileSystemUtil reports a LESS
		// file for it.
		File templateDirectory = new File(htdocsDirectory, templateDirectoryName);
		File modulesDirectory = new File(templateDirectory, "modules");
		
		Set<String> moduleIDsSetWithLess = Sets.newHashSet();
		for (String moduleID : moduleIDsSet) {
			File moduleFile = new File(modulesDirectory, moduleID);
			if (FileSystemUtil.moduleFileWithLess(moduleFile)) {
				moduleIDsSetWithLess.add(moduleID);
			}
		}
		
		// Returns null, not a bare prefix, when none of the requested modules has a LESS file.
		if (CollectionUtils.isEmpty(moduleIDsSetWithLess)) {
			return null;
		}
		
		String moduleIDsCVS = StringUtil.toCSV(moduleIDsSetWithLess);
		StringBuilder modulesCombinedLessURLBuilder = new StringBuilder("/resource/combined/less/")
		        .append(templateDirectoryName).append("/").append(themeName).append("/").append(moduleIDsCVS);
		return modulesCombinedLessURLBuilder.toString();
	}

	public String getSystemModulesCombinedCssURL(SiteTemplate siteTemplate, Iterable<String> systemModuleIDs) {
		List<SystemModule> systemModulesList = Lists.newArrayList();
		for (String systemModuleID : systemModuleIDs) {
			// IDs that ModuleManager cannot resolve for this site template are skipped, so if none
			// resolve, the list overload returns null.
			SystemModule systemModule = moduleManager.getSystemModule(siteTemplate, systemModuleID);
			if (systemModule != null) {
				systemModulesList.add(systemModule);
			}
		}
		
		return getSystemModulesCombinedCssURL(systemModulesList);
	}
	
	@Nullable
	public String getSystemModulesCombinedCssURL(List<SystemModule> systemModulesList) {
		if (CollectionUtils.isEmpty(systemModulesList)) {
			return null;
		}
		
		StringBuilder combinedCssURLBuilder = new StringBuilder(SDKConstants.SYSTEM_MODULES_COMBINED_CSS_URL_PREFIX);
		for (SystemModule systemModule : systemModulesList) {
			String themeCssURL = systemModule.getCssURL();
			// Each CSS URL is followed by a comma and the last one is kept, unlike in the
			// JavaScript variant; modules with a.css and b.css give the prefix followed by
			// a.css,b.css, with the trailing comma.
			combinedCssURLBuilder.append(themeCssURL).append(",");
		}

		return combinedCssURLBuilder.toString();
	}
	
	public String getSystemModulesCombinedJsURL(List<SystemModule> systemModulesList) {
		if (CollectionUtils.isEmpty(systemModulesList)) {
			return null;
		}
		
		StringBuilder combinedJsURLBuilder = new StringBuilder(SDKConstants.SYSTEM_MODULES_COMBINED_JS_URL_PREFIX);
		for (SystemModule systemModule : systemModulesList) {
			String scriptURL = systemModule.getJavascriptURL();
			// Blank script URLs are skipped, so modules without JavaScript add nothing to the
			// list.
			if (StringUtils.isNotBlank(scriptURL)) {
			    combinedJsURLBuilder.append(scriptURL).append(",");
			}
		}
		
		// Only the trailing comma is removed: script URLs a.js, blank and b.js give the prefix
		// followed by a.js,b.js. If every URL was blank there is no comma, and the bare prefix is
		// returned rather than null.
		int lastIndexOfComma = combinedJsURLBuilder.lastIndexOf(",");
		if (lastIndexOfComma > -1) {
			combinedJsURLBuilder.deleteCharAt(lastIndexOfComma);
		}
		
		return combinedJsURLBuilder.toString();
	}

	public String getLocalModulesCombinedJsURL(File templateDirectory, Set<String> moduleIDsSet, boolean secure) {
		String templateDirectoryName = templateDirectory.getName();
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}

		// The IDs are copied so that filtering never changes the caller's set.
		Set<String> localModuleIDsSet = Sets.newHashSet(moduleIDsSet);
		for (Iterator<String> iterator = localModuleIDsSet.iterator(); iterator.hasNext();) {
			String moduleID = iterator.next();
			// A module stays only if it is local and has a JavaScript file under
			// {template}/modules/{moduleID}; system modules and IDs of any other kind are dropped.
			if (ModuleUtil.isSystemModule(moduleID)) {
				iterator.remove();
			} else if (ModuleUtil.isLocalModule(moduleID)) {
				File moduleDirectory = new File(templateDirectory, "modules" + File.separator + moduleID);
				File moduleJavaScriptFile = FileSystemUtil.moduleJavaScriptFile(moduleDirectory);
				if (!moduleJavaScriptFile.exists()) {
					iterator.remove();
				}
			} else {
				iterator.remove();
			}
		}

		if (!localModuleIDsSet.isEmpty()) {
		    String moduleIDsCSV = StringUtil.toCSV(localModuleIDsSet);
		    // Secure requests use the secure prefix; the URL ends with a slash after the CSV, e.g.
		    // /resource/combined/js/shop/nav/ for template directory shop and module nav.
		    String jsURLPrefix = secure? "/resource/combined/secure/js/" : "/resource/combined/js/";
		    StringBuilder jsURLBuilder = new StringBuilder(jsURLPrefix);
		    jsURLBuilder.append(templateDirectoryName)
		                .append("/").append(moduleIDsCSV).append("/");
			return jsURLBuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * 渲染模块
	 * @param module 模块
	 * @return 模块内容
	 */
	public String render(Module module) {
		String renderedModuleContent = null;
		
    //优先从Module中获取moduleTemplate
    ModuleTemplate moduleTemplate = module.getModuleTemplate();
    String moduleID = module.getModuleID();
    // For TAE modules without a template, the descriptor is read from the app directory and stored
    // on the module so later renders skip the parse. A parse error is logged and its message becomes the module content.
    if (moduleTemplate == null && ModuleUtil.isTaeModule(moduleID)) {
        String appName = ModuleUtil.getAppName(moduleID);
        File appDirectory = SDKFileSystemUtil.appDirectory(appName);
        File moduleDescriptor = FileSystemUtil.moduleDescriptor(appDirectory.getAbsolutePath(), moduleID);
        try {
            moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
            module.setModuleTemplate(moduleTemplate);
        } catch (Exception e) {
            String message = defaultMessage.getMessage("module.render.failed", new Object[] {moduleID, moduleID, e.getMessage()});
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            module.setContent(message);
            return message;
        }
    }
		
		// From here moduleTemplate is dereferenced, so a module that is not a TAE module must
		// already carry its template.
		ModuleRender moduleRender = moduleManager.getModuleRender(moduleID);
		ModuleRenderContext moduleRenderContext = null;

		// System modules get a bare context holding the module; all others get one built by
		// ModuleRenderContextBuilder from the template.
		if (moduleTemplate.isSystemModule()) {
			moduleRenderContext = createSystemModuleRenderContext(module);
		} else {
			moduleRenderContext = createLocalModuleRenderContext(module);
		}		
		
		try {
			renderedModuleContent = moduleRender.render(moduleRenderContext);
		} catch (Exception e) {
			String message = defaultMessage.getMessage("module.render.failed", new Object[] {moduleID, moduleID, e.getMessage()});
			renderedModuleContent = message;
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		} finally {
			if (moduleRenderContext != null) {
				// The root directory is the site template's directory when one is set; otherwise
				// it is two levels above the module directory, the template directory that
				// contains modules/{moduleID}. Its modification time is set to now whether
				// rendering succeeded or failed.
				SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
				File rootDirectory = null;
				if (siteTemplate != null) {
					rootDirectory = siteTemplate.getTemplateDirectory();
				} else {
					File moduleDirectory = moduleRenderContext.getModuleDirectory();
					if (moduleDirectory != null) {
						rootDirectory = moduleDirectory.getParentFile().getParentFile();
					}
				}
				
				if (rootDirectory != null) {
				    rootDirectory.setLastModified(System.currentTimeMillis());
				}
			}
		}

		module.setContent(renderedModuleContent);
		return renderedModuleContent;
	}
	
        @Deprecated
	public String render(String templateDirectoryName, String moduleID, String themeName, Integer moduleInstanceID) {
	     // Always throws; callers must use render(Module).
	     throw new UnsupportedOperationException();
	}
	
	protected ModuleRenderContext createSystemModuleRenderContext(Module module) {
		Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);
		context.put("module", module);
		// The same map serves as both constructor arguments, and the module ID is set on the
		// context explicitly.
		ModuleRenderContext moduleRenderContext = new ModuleRenderContext(context, context);
		moduleRenderContext.setModuleID(module.getModuleID());
		return moduleRenderContext;
	}
	
	protected ModuleRenderContext createLocalModuleRenderContext(Module module) {
		 Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);
		 context.put("module", module);
		 ModuleTemplate moduleTemplate = module.getModuleTemplate();
		 ModuleRenderContext moduleRenderContext = moduleRenderContextBuilder.newModuleRenderContext(moduleTemplate, context);
		 return moduleRenderContext;
	}
	
	@Deprecated
	protected ModuleRenderContext createLocalModuleRenderContext(ModuleTemplate moduleTemplate, Integer moduleInstanceID) {
		 Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);
		 String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
		 // Unlike the Module overload, this loads the module from ModuleManager by instance ID and
		 // the template's module directory before putting it in the context.
		 Module module = moduleManager.getModule(moduleInstanceID, new File(moduleDirectoryAbsolutePath));			 
		 context.put("module", module);
		 ModuleRenderContext moduleRenderContext = moduleRenderContextBuilder.newModuleRenderContext(moduleTemplate, context);
		 return moduleRenderContext;
	}
}
