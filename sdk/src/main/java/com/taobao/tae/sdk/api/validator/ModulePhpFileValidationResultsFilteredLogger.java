/*
 * Adapts TBML filter callbacks into validation results for one module's PHP file. Each call to log
 * turns a filter reason into a message through the shared SDK message bundle. It then adds error
 * 130/44, which carries the module's name and ID, the PHP file's path relative to the site
 * template directory, and that message. It adds nothing when the message or results are null, or
 * when no PHP file was given.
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

public class ModulePhpFileValidationResultsFilteredLogger implements FilteredLogger {

	/**
	 * The same bundle the SDK's TBML filters use, so reasons and their parameters resolve to
	 * matching text.
	 */
	protected final MessageBundle messageBundle = SdkTBMLFilters.getMessageBundle();
	/**
	 * Owned by the caller; this logger only appends to it.
	 */
	protected final ValidationResults<String> results;
	protected final ModuleTemplate moduleTemplate;
	protected final File modulePhpFile;

	public ModulePhpFileValidationResultsFilteredLogger(ModuleTemplate moduleTemplate, File modulePhpFile,
			ValidationResults<String> results) {
		this.results = results;
		this.modulePhpFile = modulePhpFile;
		this.moduleTemplate = moduleTemplate;
	}

	public void log(FilteredReason reason, Map<String, String> params) {
		// 获取TBML生成的错误信息
		String errorMessage = messageBundle.getMessage(reason, params);
		// If no message can be built for a reason, the callback is dropped without adding an
		// error.
		if (errorMessage == null || results == null) {
			return;
		}
		String moduleName=moduleTemplate.getName();
		String moduleID=moduleTemplate.getId();
		ValidationResult<String> result = null;
		if(modulePhpFile!=null){
			// Requires the module to belong to a site template with a directory path, because the
			// reported path is relative to that directory.
			File templateDirectory=new File(moduleTemplate.getSiteTemplate().getTemplateDirectoryAbsolutePath());
			String phpFileRelativePath=FileUtil.relativePath(templateDirectory, modulePhpFile);
			result=ValidatorUtil.newErrorResult(130, 44, moduleName,moduleID,phpFileRelativePath, errorMessage);
		}
		if(result != null) {
			results.add(result);
		}
	}
}
