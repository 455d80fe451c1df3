/*
 * Builds URLs that merge the CSS, Less or JavaScript of several modules into one request, and
 * renders one module's content to a string. Local-module URLs are made from a fixed path prefix,
 * the template directory name, the theme where used, and a CSV of module IDs, after the IDs are
 * filtered by what exists on disk. System-module URLs join the CSS or script URLs read from
 * SystemModuleDO records behind a constant prefix. Rendering parses the module descriptor, builds
 * a system or local render context, and passes it to the ModuleRender obtained from ModuleManager.
 * Missing descriptors and render failures come back as message text, not as exceptions.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.StringUtil;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.SystemModuleDO;
import com.taobao.tae.sdk.util.SDKConstants;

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
 * 模块渲染管理器
 */
@Service("moduleRenderManager")
public class ModuleRenderManager extends BaseManager {

	/**
	 * Looks up system module records by CSS selector name for the combined system CSS URL.
	 */
	@Autowired
	private SystemModuleDAO systemModuleDAO;

	/**
	 * Used only for local modules, to turn a parsed template plus the module object into a render
	 * context.
	 */
	@Autowired
	private ModuleRenderContextBuilder moduleRenderContextBuilder;

	/**
	 * Supplies both the ModuleRender for a module ID and the Module data given to local modules.
	 */
	@Autowired
	private ModuleManager moduleManager;

	/**
	 * 创建模块的整合CSS资源的链接地址
	 * 
	 * @param templateDirectoryName
	 * @param themeName
	 * @param moduleIDsSet
	 *            模块ID集合
	 * @return
	 */
	public String getCombinedModuleCssResourcesURL(String templateDirectoryName, String themeName,
			Set<String> moduleIDsSet) {
		// A null or empty set yields null rather than a URL with no IDs.
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}
		// Example: directory "shop", theme "red" and one ID "m1" give
		// "/resource/combined/css/shop/red/" followed by the CSV that StringUtil.toCSV makes of
		// the set. With several IDs, their order follows the set's iteration order.
		String moduleIDsCVS = StringUtil.toCSV(moduleIDsSet);
		StringBuilder modulesCombinedCssURLBuilder = new StringBuilder("/resource/combined/css/")
				.append(templateDirectoryName).append("/").append(themeName).append("/").append(moduleIDsCVS);
		return modulesCombinedCssURLBuilder.toString();
	}

	/**
	 * 创建模块的整合Less资源的链接地址
	 * 
	 * @param templateDirectoryName
	 *            模板目录名称
	 * @param themeName
	 *            主题名称
	 * @param moduleIDsSet
	 *            模块ID集合
	 * @return
	 */
	public String getCombinedModuleLessResourcesURL(String templateDirectoryName, String themeName,
			Set<String> moduleIDsSet) {
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}
		// Resolves modules under the htdocsDirectory inherited from BaseManager; render instead
		// uses SDKConstants.HTDOCS_PATH.
		File templateDirectory = new File(htdocsDirectory, templateDirectoryName);
		File modulesDirectory = new File(templateDirectory, "modules");

		Set<String> moduleIDsSetWithLess = Sets.newHashSet();
		for (String moduleID : moduleIDsSet) {
			File moduleFile = new File(modulesDirectory, moduleID);
			// Only modules that FileSystemUtil reports as having Less are kept.
			if (FileSystemUtil.moduleFileWithLess(moduleFile)) {
				moduleIDsSetWithLess.add(moduleID);
			}
		}

		// If none of the modules has Less, the result is null rather than a URL with an empty ID
		// list.
		if (CollectionUtils.isEmpty(moduleIDsSetWithLess)) {
			return null;
		}
		String moduleIDsCVS = StringUtil.toCSV(moduleIDsSetWithLess);
		StringBuilder modulesCombinedLessURLBuilder = new StringBuilder("/resource/combined/less/")
				.append(templateDirectoryName).append("/").append(themeName).append("/").append(moduleIDsCVS);
		return modulesCombinedLessURLBuilder.toString();
	}

	/**
	 * 系统模块CSS地址
	 * 
	 * @param systemModuleIDs
	 * @param theme
	 * @return
	 */
	public String getSystemModulesCombinedCssURL(Iterable<String> systemModuleIDs, String theme) {
		// The given IDs are passed to the DAO as CSS selector names; the records it returns drive
		// the list overload below.
		List<SystemModuleDO> systemModulesList = systemModuleDAO.findMoudlesListByCssSelectorNames(systemModuleIDs);
		return getSystemModulesCombinedCssURL(systemModulesList, theme);
	}

	/**
	 * 系统模块CSS地址
	 * 
	 * @param systemModulesList
	 * @param theme
	 * @return
	 */
	@Nullable
	public String getSystemModulesCombinedCssURL(List<SystemModuleDO> systemModulesList, String theme) {
		if (CollectionUtils.isEmpty(systemModulesList)) {
			return null;
		}
		// Every module's CSS URL is followed by a comma, the last one included, so a non-empty
		// result always ends with ",".
		StringBuilder combinedCssURLBuilder = new StringBuilder(SDKConstants.SYSTEM_MODULES_COMBINED_CSS_URL_PREFIX);
		for (SystemModuleDO systemModule : systemModulesList) {
			String themeCssURL = systemModule.getCssURL();
			combinedCssURLBuilder.append(themeCssURL).append(",");
		}
		return combinedCssURLBuilder.toString();
	}

	/**
	 * 获取系统模块的联合JS URL
	 * 
	 * @param systemModulesList
	 * @return
	 */
	public String getSystemModulesCombinedJsURL(List<SystemModuleDO> systemModulesList) {
		if (CollectionUtils.isEmpty(systemModulesList)) {
			return null;
		}
		StringBuilder combinedJsURLBuilder = new StringBuilder(SDKConstants.SYSTEM_MODULES_COMBINED_JS_URL_PREFIX);
		for (SystemModuleDO systemModule : systemModulesList) {
			String scriptURL = systemModule.getScriptURL();
			// Blank script URLs are skipped, so modules without JavaScript add nothing.
			if (StringUtils.isNotBlank(scriptURL)) {
				combinedJsURLBuilder.append(scriptURL).append(",");
			}
		}
		// 去除最后的逗号，构成：系统模块联合地址+系统模块JS地址列表
		int lastIndexOfComma = combinedJsURLBuilder.lastIndexOf(",");
		// Only the final comma is removed. Example: scripts "x.js", blank and "y.js" give the
		// prefix plus "x.js,y.js". If every script is blank, nothing was appended and the bare
		// prefix is returned, not null.
		if (lastIndexOfComma > -1) {
			combinedJsURLBuilder.deleteCharAt(lastIndexOfComma);
		}
		return combinedJsURLBuilder.toString();
	}

	/**
	 * 获取本地模块的联合JS URL
	 * 
	 * @param templateDirectory
	 * @param moduleIDsSet
	 *            模块ID集合
	 * @param secure
	 * @return
	 */
	public String getLocalModulesCombinedJsURL(File templateDirectory, Set<String> moduleIDsSet, boolean secure) {
		// The name is read before the empty check, so templateDirectory must be non-null even when
		// the set is empty.
		String templateDirectoryName = templateDirectory.getName();
		if (CollectionUtils.isEmpty(moduleIDsSet)) {
			return null;
		}
		// Filters a copy, so iterator.remove never changes the caller's set.
		Set<String> localModuleIDsSet = Sets.newHashSet(moduleIDsSet);
		Iterator<String> iterator = localModuleIDsSet.iterator();
		while (iterator.hasNext()) {
			String moduleID = iterator.next();
			// System IDs are dropped. Local IDs are kept only if their modules/<id> directory has
			// a JavaScript file, and IDs of any other kind are dropped.
			if (ModuleUtil.isSystemModule(moduleID)) {
				// 去掉系统模块
				iterator.remove();
			} else if (ModuleUtil.isLocalModule(moduleID)) {
				// 只保留包含JS文件的模块
				File moduleDirectory = new File(templateDirectory, "modules" + File.separator + moduleID);
				File moduleJavaScriptFile = FileSystemUtil.moduleJavaScriptFile(moduleDirectory);
				if (!moduleJavaScriptFile.exists()) {
					// 如果模块中没有JS文件，则跳过
					iterator.remove();
				}
			} else {
				iterator.remove();
			}
		}
		if (!localModuleIDsSet.isEmpty()) {
			String moduleIDsCSV = StringUtil.toCSV(localModuleIDsSet);
			// The secure flag only switches the path prefix.
			String jsURLPrefix = secure ? "/resource/combined/secure/js/" : "/resource/combined/js/";
			StringBuilder jsURLBuilder = new StringBuilder(jsURLPrefix);
			// Unlike the CSS and Less URLs, this one has no theme segment and ends with a slash.
			// Example: "shop" and {m1}, not secure, give "/resource/combined/js/shop/" + CSV +
			// "/".
			jsURLBuilder.append(templateDirectoryName).append("/").append(moduleIDsCSV).append("/");
			return jsURLBuilder.toString();
		}
		return null;
	}

	/**
	 * 渲染模块内容
	 * 
	 * @param templateDirectoryName
	 * @param moduleID
	 * @param themeName
	 * @param moduleInstanceID
	 * @return
	 */
	public String render(String templateDirectoryName, String moduleID, String themeName, Integer moduleInstanceID) {
		String renderedModuleContent = null;
		// The renderer is fetched before the descriptor check, so it is obtained even when the
		// method returns the not-found message.
		ModuleRender moduleRender = moduleManager.getModuleRender(moduleID);
		File templateDirectory = new File(SDKConstants.HTDOCS_PATH, templateDirectoryName);
		File moduleDescriptor = FileSystemUtil.moduleDescriptor(templateDirectory.getAbsolutePath(), moduleID);
		// A missing descriptor returns a localized message in place of content, so callers get a
		// String either way.
		if (!moduleDescriptor.exists()) {
			String message = getMessage("module.not.found", templateDirectoryName, moduleID);
			return message;
		}
		try {
			ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			ModuleRenderContext moduleRenderContext = null;
			// An ID that is neither system nor local leaves the context null, and render receives
			// null.
			if (ModuleUtil.isSystemModule(moduleID)) {
				moduleRenderContext = createSystemModuleRenderContext(moduleID);
			} else if (ModuleUtil.isLocalModule(moduleID)) {
				moduleRenderContext = createLocalModuleRenderContext(moduleTemplate, moduleInstanceID);
			}
			renderedModuleContent = moduleRender.render(moduleRenderContext);
		} catch (Exception e) {
			// Any failure while parsing or rendering becomes a message with the module ID and the
			// exception text; it is logged at error level and returned as the content.
			String message = getMessage("module.render.failed", moduleID, e.getMessage());
			renderedModuleContent = message;
			if (logger.isErrorEnabled()) {
				logger.error(message, e);
			}
		}
		return renderedModuleContent;

	}

	/**
	 * 创建系统模块渲染上下文
	 * 
	 * @param moduleID
	 * @return
	 */
	protected ModuleRenderContext createSystemModuleRenderContext(String moduleID) {
		// A system module's context carries only its ID, with no template or instance data.
		ModuleRenderContext moduleRenderContext = new ModuleRenderContext();
		moduleRenderContext.setModuleID(moduleID);
		return moduleRenderContext;
	}

	/**
	 * 创建本地模块渲染上下文
	 * 
	 * @param moduleTemplate
	 * @param moduleInstanceID
	 * @return
	 */
	protected ModuleRenderContext createLocalModuleRenderContext(ModuleTemplate moduleTemplate, Integer moduleInstanceID) {
		String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
		// The module is loaded by its directory path and instance ID, then placed in a one-entry
		// map under "module.context". The builder combines this map with the template.
		Module module = moduleManager.getModule(moduleDirectoryAbsolutePath, moduleInstanceID);
		Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);
		context.put("module.context", module);
		ModuleRenderContext moduleRenderContext = moduleRenderContextBuilder.newModuleRenderContext(moduleTemplate, context);
		return moduleRenderContext;
	}

}
