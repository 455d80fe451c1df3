/*
 * Builds a filter that matches the theme stylesheet files declared in a module's module.xml. The
 * handler receives a directory two levels below the module root and climbs up to the module. It
 * parses the descriptor through the shared context cache and keeps only the declared CSS files
 * that exist on disk.
 */
package com.taobao.tae.sdk.api.resources.filter.handler;

import com.google.common.collect.Sets;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.resources.filter.SameFileFilter;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * 模块主题样式表过滤器
 * 
 * 如果{@link ModuleTemplate}实例不存在或者不合法，返回{@link FalseFileFilter}
 * 
 *  
 */
public class ModuleThemeCssFileXcludeIOFileFilterHandler extends AbstractXcludeIOFileFilterHandler {

	@Override
	public IOFileFilter handle(File moduleStyleSheetsDirectory, Map<String, String> parametersMap, Map<String, Object> context) {
		// Climbs two parents: for example, /w/module/abc/themes/default gives /w/module/abc. The
		// given directory must have at least two ancestors, because getParentFile returns null at
		// the top.
		File moduleDirectory = moduleStyleSheetsDirectory.getParentFile().getParentFile();

		ModuleTemplate moduleTemplate = parseModuleTemplate(moduleDirectory, context);
		if (moduleTemplate == null) {
			return FalseFileFilter.INSTANCE;
		}

		Themes themes = moduleTemplate.getThemes();

		// A linked set keeps the descriptor's theme order and drops duplicate paths.
		Set<File> themeCssFilesSet = Sets.newLinkedHashSet();

		for (Theme theme : themes.getTheme()) {
			// module/{module-id}/{the value of css attribute of theme element}
			String themeCssRelativePath = theme.getCss();
			// 拼接出完整的样式表文件路径
			File themeCssFile = new File(moduleDirectory, themeCssRelativePath);
			// Declared but missing CSS files are left out. If none exist, the resulting filter
			// matches nothing.
			if (themeCssFile.exists()) {
				themeCssFilesSet.add(themeCssFile);
			}
		}

		return new SameFileFilter(themeCssFilesSet);
	}

}
