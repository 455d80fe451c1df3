/*
 * Turns each message reported through this FilteredLogger into an error result with major code
 * 130, and appends it to the ValidationResults given at construction. The text comes from the
 * message bundle that SdkTBMLFilters shares. The source reported with the message depends on
 * whether a CSS file was supplied. If one was, the source is that file's path relative to the site
 * template directory. If not, it is the module's PHP file name taken from the template. When
 * either the message or the results object is null, log does nothing.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;

import java.io.File;
import java.util.Map;

/**
 * 将模板解析时，出现的语法异常转化校验结果，并加入{@link ValidationResults}。
 */
public class ModuleCssFileValidationResultsFilteredLogger implements
		FilteredLogger {
	protected final MessageBundle messageBundle = SdkTBMLFilters
			.getMessageBundle();
	protected final ValidationResults<String> results;
	protected final ModuleTemplate moduleTemplate;
	protected final File moduleThemeCssFile;

	public ModuleCssFileValidationResultsFilteredLogger(
			ModuleTemplate moduleTemplate, File moduleThemeCssFile,
			ValidationResults<String> results) {
		this.results = results;
		this.moduleThemeCssFile = moduleThemeCssFile;
		this.moduleTemplate = moduleTemplate;
	}

	@Override
	public void log(FilteredReason reason, Map<String, String> context) {
		String errorMessage = messageBundle.getMessage(reason, context);
		if (errorMessage == null || results == null) {
			// 没有错误信息或校验结果集合对象不存在，直接返回
			return;
		}
		String moduleName = moduleTemplate.getName();
		String moduleID = moduleTemplate.getId();
		ValidationResult<String> result = null;
		// Passing a CSS file at construction selects minor code 42 with a relative path. Passing
		// null selects minor code 43 with the template's file name.
		if (moduleThemeCssFile != null) {
			// 转化TPL模板中的CSS代码
 
			File templateDirectory = new File(moduleTemplate.getSiteTemplate()
					.getTemplateDirectoryAbsolutePath());
			String relativePath = FileUtil.relativePath(templateDirectory,
					moduleThemeCssFile);
			result = ValidatorUtil.newErrorResult(130, 42, moduleName,
					moduleID, relativePath, errorMessage);
		} else {
			// 转化模块PHP文件中的CSS代码
			String phpFileName = moduleTemplate.getFile();
			result = ValidatorUtil.newErrorResult(130, 43, moduleName,
					moduleID, phpFileName, errorMessage);
		}
		if (result != null) {
			results.add(result);
		}
	}
}
