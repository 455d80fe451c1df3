/*
 * Builds a filter that matches the directories holding a template's existing theme stylesheets, as
 * declared in site.xml. The given stylesheets directory sits two levels below the template root.
 * Each existing css file contributes its parent directory, and a missing or unparsable descriptor
 * yields a filter that matches nothing.
 */
package com.taobao.tae.sdk.api.resources.filter.handler;

import com.google.common.collect.Sets;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.resources.filter.SameFileFilter;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * 模板主题目录过滤器
 * 
 * 如果{@link SiteTemplate}实例不存在或者不合法，返回{@link FalseFileFilter}
 * site/{theme}/{css file} => site/{theme}
 * 
 *  
 */
public class TemplateThemeDirectoryXcludeIOFileFilterHandler extends AbstractXcludeIOFileFilterHandler {

	@Override
	public IOFileFilter handle(File stylesheetsDirectory, Map<String, String> parametersMap, Map<String, Object> context) {
		// Climbs two parents: for example, /w/t1/themes/css gives /w/t1. The given directory needs
		// at least two ancestors.
		File templateDirectory = stylesheetsDirectory.getParentFile().getParentFile();

		SiteTemplate siteTemplate = parseSiteTemplate(templateDirectory, context);
		if (siteTemplate == null) {
			return FalseFileFilter.INSTANCE;
		}

		Themes themes = siteTemplate.getThemes();

		// A linked set keeps theme order and stores a directory once when several themes share it.
		Set<File> themeCssDirectoriesSet = Sets.newLinkedHashSet();

		for (Theme theme : themes.getTheme()) {
			// site/themes/theme/{the value of css attribute of theme element}
			String themeCssRelativePath = theme.getCss();
			// 拼接出完整的样式表文件路径
			File themeCssFile = new File(templateDirectory, themeCssRelativePath);
			// A declared path such as "themes/blue/style.css" that exists adds
			// templateDirectory/themes/blue. Declared but missing files add nothing.
			if (themeCssFile.exists()) {
				// 得到文件所在的父目录
				File themeCssDirectory = themeCssFile.getParentFile();
				// getParentFile returns null for a path with no parent element, and such a path is
				// skipped.
				if (themeCssDirectory != null) {
					themeCssDirectoriesSet.add(themeCssDirectory);
				}
			}
		}

		return new SameFileFilter(themeCssDirectoriesSet);
	}

}
