/*
 * Builds the CSS for a template theme from files under a template directory. The global CSS file
 * is read first, then the named theme's JSON is parsed into rules, and each rule's module-theme
 * CSS file is appended in rule order. getDefaultTemplateThemeCSSContent takes the theme name from
 * the default theme in the site descriptor and then follows the same path. Every file is read with
 * the platform file encoding, and read failures are rethrown as IllegalArgumentException with the
 * original cause kept. No state is shared between calls.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.annotation.NotEmpty;
import com.taobao.tae.sdk.api.json.TemplateTheme;
import com.taobao.tae.sdk.api.json.TemplateThemeRule;
import com.taobao.tae.sdk.api.model.SiteTemplate;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 
 * 主题文件加载工具
 * 
 */
public abstract class ThemeUtil {
	
	/**
	 * 读取模板主题文件
	 * 
	 */
	public static String getTemplateThemeJSONFileContent(final String templateDirectoryAbsolutePath,
			final String templateTheme) 
		throws NullPointerException, IllegalArgumentException
	{
		// FileSystemUtil works out the path, and nothing checks that the file exists, so a missing
		// theme JSON shows up as an IOException from the read below and is rethrown as
		// IllegalArgumentException.
		File templateThemeJSONFile = FileSystemUtil.templateThemeJSONFile(templateDirectoryAbsolutePath, templateTheme);
		String content = null;
		try {
			// SystemUtils.FILE_ENCODING is the JVM's file.encoding property, so the decoded text
			// depends on how the JVM was started.
			content = FileUtils.readFileToString(templateThemeJSONFile, SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			throw new IllegalArgumentException("文件读取失败", e);
		} 
		
		return content;
	}
	
	@SuppressWarnings("unchecked")
	@Nonnull
	public static TemplateTheme parseTemplateTheme(final String templateDirectoryAbsolutePath,
			final String templateTheme) 
		throws NullPointerException, IllegalArgumentException
	{
		String content = getTemplateThemeJSONFileContent(templateDirectoryAbsolutePath, templateTheme);
		// The whole JSON document is mapped onto a TemplateTheme, whose rules list drives the
		// module CSS assembly.
		return JacksonUtil.parse(content, TemplateTheme.class);
	}
	
	
	@Nonnull
	public static String getTemplateGlobalCSSFileContent(final String templateDirectoryAbsolutePath) 
		throws NullPointerException, IllegalArgumentException
	{
		String content = null;
		File templateGlobalCSSFile = FileSystemUtil.templateGlobalCSSFile(templateDirectoryAbsolutePath);
		try {
			content = FileUtils.readFileToString(templateGlobalCSSFile, SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			String message = String.format("模块全局CSS文件[%s]读取失败！", templateGlobalCSSFile.getAbsolutePath());
			throw new IllegalArgumentException(message, e);
		}
		
		return content;
	}
	
	@Nonnull
	public static String getModuleThemeCSSFileContent(final String templateDirectoryAbsolutePath, final String moduleID, final String moduleThemeName) 
		throws NullPointerException, IllegalArgumentException
	{
		String content = null;
		
		File moduleThemeCSSFile = FileSystemUtil.moduleThemeCSSFile(templateDirectoryAbsolutePath, moduleID, moduleThemeName);
		
		// The existence check comes before the read so that a missing module-theme file gets its
		// own message naming the absolute path, separate from an I/O error while reading.
		if ( ! moduleThemeCSSFile.exists()) {
			String message = String.format("模块皮肤（主题）CSS文件[%s]不存在！", moduleThemeCSSFile.getAbsolutePath());
			throw new IllegalArgumentException(message);
		}
		
		try {
			content = FileUtils.readFileToString(moduleThemeCSSFile, SystemUtils.FILE_ENCODING);
		} catch (IOException e) {
			String message = String.format("模块皮肤（主题）文件[%s]打开错误！", moduleThemeCSSFile.getAbsolutePath());
			throw new IllegalArgumentException(message, e);
		}
		
		return content;
	}
	
	/**
	 * 生产 可用的模板主题单（一个或多个主题）的CSS内容
	 * 
	 */
	@Nonnull
	@NotEmpty
	public static String getTemplateThemeCSSContent(final String templateDirectoryAbsolutePath, final String templateThemeName) 
		throws NullPointerException, IllegalArgumentException
	{
		String templateGlobalCSSFileContent = getTemplateGlobalCSSFileContent(templateDirectoryAbsolutePath);
		
		// The global CSS is placed first, so module-theme CSS appended later comes after it in the
		// output. No separator is inserted between pieces.
		StringBuilder combinedCSSContent = new StringBuilder(templateGlobalCSSFileContent);
		
		TemplateTheme templateTheme = parseTemplateTheme(templateDirectoryAbsolutePath, templateThemeName);
		
		// A null rules list would throw NullPointerException at the loop below.
		List<TemplateThemeRule> rules = templateTheme.getRules();
		
		// Rules are applied in list order, and the first missing or unreadable module file aborts
		// the whole result. Example: global "a{}" with two rules whose files hold "b{}" and "c{}"
		// gives "a{}b{}c{}".
		for (TemplateThemeRule rule : rules) {
			
			String moduleID = rule.getModuleID();
			String moduleTheme = rule.getModuleTheme();
			
			String moduleThemeCSSFileContent = getModuleThemeCSSFileContent(templateDirectoryAbsolutePath, moduleID, moduleTheme);
			
			combinedCSSContent.append(moduleThemeCSSFileContent);
		}
		
		return combinedCSSContent.toString();
	}
	
	public static String getDefaultTemplateThemeCSSContent(final String templateDirectoryAbsolutePath)
		throws NullPointerException, IllegalArgumentException
	{
		File templateDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
		String defaultTheme = null;
		try {
			// Any exception in this block, including one from a null getThemes() result, is
			// wrapped into the same descriptor-parse IllegalArgumentException.
			SiteTemplate site = TemplateUtil.parseSite(templateDescriptor);
			defaultTheme = site.getThemes().getDefault();
		} catch (Exception e) {
			String message = String.format("模板描述（XML）文件[%s]无法解析", templateDescriptor.getAbsolutePath());
			throw new IllegalArgumentException(message, e);
		}
		
		// This call sits outside the try, so errors while assembling the CSS keep their own
		// messages and are not relabelled as descriptor errors.
		return getTemplateThemeCSSContent(templateDirectoryAbsolutePath, defaultTheme);
	}
}
