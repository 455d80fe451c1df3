/*
 * Builds a filter that matches each theme stylesheet named extra.css declared in a template's
 * site.xml. The given directory sits three levels below the template root, so the handler climbs
 * up to it. It parses the descriptor through the context cache and keeps the css paths whose last
 * name element is extra.css, whether or not the file exists.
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
 * 模板主题extra.css文件过滤器
 * 
 * 如果{@link SiteTemplate}实例不存在或者不合法，返回{@link FalseFileFilter}
 * 
 *  
 */
public class TemplateThemeCssFileXcludeIOFileFilterHandler extends AbstractXcludeIOFileFilterHandler {

	@Override
	public IOFileFilter handle(File templateThemeCssDirectory, Map<String, String> parametersMap, Map<String, Object> context) {
		// Climbs three parents: for example, /w/t1/themes/blue/css gives /w/t1. The given
		// directory needs at least three ancestors.
		File templateDirectory = templateThemeCssDirectory.getParentFile().getParentFile().getParentFile();

		SiteTemplate siteTemplate = parseSiteTemplate(templateDirectory, context);
		if (siteTemplate == null) {
			return FalseFileFilter.INSTANCE;
		}

		Themes themes = siteTemplate.getThemes();

		// A linked set keeps the descriptor's theme order and stores a repeated path once.
		Set<File> themeCssFilesSet = Sets.newLinkedHashSet();

		for (Theme theme : themes.getTheme()) {
			// site/themes/theme/{the value of css attribute of theme element}
			String themeCssRelativePath = theme.getCss();
			// 拼接出完整的样式表文件路径
			File themeCssFile = new File(templateDirectory, themeCssRelativePath);
			// 名称为extra.css的文件不删除
			if ("extra.css".equals(themeCssFile.getName())) {
				// Only the file name is compared, exactly and case-sensitively. For example,
				// "themes/blue/extra.css" is kept, while "themes/blue/main.css" and "Extra.css"
				// are not.
				themeCssFilesSet.add(themeCssFile);
			}
		}

		return new SameFileFilter(themeCssFilesSet);
	}

}
