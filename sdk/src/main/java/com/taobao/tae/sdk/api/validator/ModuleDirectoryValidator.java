/*
 * Checks that a module folder is laid out correctly and appends errors with major code 130 to the
 * results. doValidate runs four checks in order: the folder is a directory, module.xml exists,
 * module.xml parses, and the folder name equals the module ID. It returns at the first of these
 * that fails, because each later step needs what the earlier one produced. It then validates the
 * thumbnail and branches on the module kind. System modules must not declare a file or contain PHP
 * or JS files, and their ID must be supported for the site's apply-site value. Local modules must
 * declare a file and contain exactly one PHP file.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringUtils;

/**
 * 模块文件夹校验器。
 */
class ModuleDirectoryValidator extends AbstractValidator<File, String> {
	/**
	 * Shared instance; its only field besides the error code is the scanner singleton, so calls
	 * keep no state of their own here.
	 */
	public static final ModuleDirectoryValidator INSTANCE = new ModuleDirectoryValidator();
	private static final int majorErrorCode = 130;
	private final FileScanner fileScanner = FileScanner.getSingleton();

	@Override
	public void doValidate(File moduleDirectory,
			Map<String, Object> context,
			ValidationResults<String> results)
					throws NullPointerException, IllegalArgumentException, RuntimeException {
		if (!moduleDirectory.isDirectory()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					ModuleDirectoryValidator.majorErrorCode, 22,
					moduleDirectory.getAbsolutePath());
			results.add(result);
			return;
		}

		// 1.校验module.xml是否存在
		File moduleDescriptor = new File(moduleDirectory, "module.xml");
		if (!moduleDescriptor.exists() || !moduleDescriptor.isFile()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					ModuleDirectoryValidator.majorErrorCode, 10,
					moduleDescriptor.getAbsolutePath());
			results.add(result);
			return;
		}

		// 2.校验Module.xml的内容是否有效
		ModuleTemplate moduleTemplate = null;
		try {
			// Any exception thrown while reading the template, not only a parse error, becomes
			// minor code 11 carrying the exception's message.
			moduleTemplate = ValidatorUtil.getModuleTemplate(moduleDirectory, context);
		} catch (Exception e) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 11, e.getMessage());
			results.add(result);
			return;
		}
		// 3.校验目录名与module.xml元素<id>中的模块ID是否相同
		String moduleID = moduleTemplate.getId();
		String moduleDirectoryName = moduleDirectory.getName();
		// The comparison is exact and case-sensitive, so a folder named "Foo" for the ID "foo"
		// fails with code 12.
		if (!moduleID.equals(moduleDirectoryName)) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					ModuleDirectoryValidator.majorErrorCode, 12, moduleID,
					moduleDirectoryName);
			results.add(result);
			return;
		}
		// Thumbnail errors are added to the results but do not stop the module-kind checks below.
		validateModuleThumbnail(moduleDirectory, moduleTemplate, context,
				results);
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		int applySite = TemplateUtil.getApplySite(siteTemplate);
		// The system-module test runs first, so an ID that ModuleUtil accepts as both system and
		// local is validated as a system module.
		if (ModuleUtil.isSystemModule(applySite, moduleID)) {
			// 4.如果是系统模块，文件夹内容仅含1个module.xml和0-n个资源文件。
			validateSystemModule(moduleDirectory, moduleTemplate, applySite,
					results);
		} else if (ModuleUtil.isLocalModule(moduleID)) {
			// 5.如果是本地模块，文件夹内容含1个module.xml，1个PHP文件，0-n个资源文件。
			validateLocalModule(moduleDirectory, moduleTemplate, results);
		} else {
			// IDs that are neither system nor local get code 13, and no folder-content checks run
			// for them.
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					ModuleDirectoryValidator.majorErrorCode, 13, moduleID);
			results.add(result);
			return;
		}
		return;
	}

	/**
	 * 校验模块缩略图。
	 *
	 * @param moduleDirectory
	 * @param moduleTemplate
	 * @param context
	 * @param results
	 */
	protected void validateModuleThumbnail(final File moduleDirectory,
			final ModuleTemplate moduleTemplate,
			final Map<String, Object> context,
			final ValidationResults<String> results) {
		String thumbnailRelativePath = moduleTemplate.getThumbnail();
		// A thumbnail given as an http: URL is not checked. Any other value, including a blank
		// one, is resolved against the module directory and passed to ThumbnailValidator.
		if (StringUtils.isNotBlank(thumbnailRelativePath)
				&& thumbnailRelativePath.startsWith("http:")) {
			return;
		}
		File thumbnailFile = new File(moduleDirectory, thumbnailRelativePath);
		ThumbnailValidator instance = ThumbnailValidator.MODULE;
		// ThumbnailValidator.MODULE is a shared instance configured through the context. The
		// source file and label are set before doValidate and cleared afterwards, so later users
		// of the same context do not see this module's values.
		instance.setSourceFile(moduleDirectory, context);
		instance.setSourceLabel(moduleTemplate.getName(), context);
		instance.doValidate(thumbnailFile, context, results);
		instance.clearSourceFile(context);
	}

	private Set<File> findPhpFilesSet(File moduleDirectory) {
		return findFilesSet(moduleDirectory, ".php");
	}

	private Set<File> findJsFilesSet(File moduleDirectory) {
		return findFilesSet(moduleDirectory, ".js");
	}

	private Set<File> findFilesSet(File moduleDirectory, String fileExtensionName) {
		// SuffixFileFilter matches on the end of the file name, so each set holds every scanned
		// file whose name ends with the given suffix.
		Set<File> phpFilesSet = fileScanner.scan(moduleDirectory,
				new SuffixFileFilter(fileExtensionName), true);
		return phpFilesSet;
	}

	/**
	 * 校验系统模块文件夹。
	 * <p>
	 * 文件夹内容:
	 * <ul>
	 	<li>1份module.xml</li>
		<li>0-n份资源文件</li>
		<li>不能含PHP文件 </li>
		<li>不能含javascript文件 </li>
	 </ul>
	 *
	 * @param moduleDirectory
	 * @param moduleTemplate
	 * @param applySite
	 * @param results
	 */
	protected void validateSystemModule(File moduleDirectory,
			ModuleTemplate moduleTemplate, int applySite,
			ValidationResults<String> results) {
		// 检验module.xml中的<file>元素是否为空
		String file = moduleTemplate.getFile();
		// The checks in this method accumulate. A declared file, any PHP files and any JS files
		// each add their own error, and the unsupported-ID error is reported alongside them.
		if (StringUtils.isNotBlank(file)) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 21, moduleDirectory.getName());
			results.add(result);
		}

		// 校验文件夹中是否含有php文件
		Set<File> phpFilesSet = findPhpFilesSet(moduleDirectory);
		if (!phpFilesSet.isEmpty()) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 24, moduleDirectory.getName());
			results.add(result);
		}

		// 校验文件夹中是否含有js文件
		Set<File> jsFilesSet = findJsFilesSet(moduleDirectory);
		if (!jsFilesSet.isEmpty()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 26, moduleDirectory.getName());
			results.add(result);
		}

		// 4.校验module.xml中的模块ID是否是指定系统模块已知ID
		String moduleID = moduleTemplate.getId();
		// An ID that passed isSystemModule but is not supported for this apply site gets code 33,
		// with the site shown through ApplySites.toDisplay.
		if (!ModuleUtil.isSupportedSystemModule(applySite, moduleID)) {
			String applySiteInfo = ApplySites.toDisplay(applySite);
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 33, applySiteInfo, moduleID);
			results.add(result);
			return;
		}
	}

	/**
	 * 校验本地模块文件夹。
	 * <p>
	 * 文件夹内容:
	 * <ul>
	 * <li>1份module.xml</li>
	 * <li>1份PHP文件</li>
	 * 	<li>0-n份资源文件</li>
	 * </ul>
	 * 
	 * @param moduleDirectory
	 * @param moduleTemplate
	 * @param results
	 */
	protected void validateLocalModule(File moduleDirectory,
			ModuleTemplate moduleTemplate,
			ValidationResults<String> results) {
		// 1.校验module.xml中的<file>元素不为空
		String file = moduleTemplate.getFile();
		// A blank file element adds code 23, but the PHP count below still runs.
		if (StringUtils.isBlank(file)) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					ModuleDirectoryValidator.majorErrorCode, 23,
					moduleDirectory.getName());
			results.add(result);
		}

		// 2.校验文件夹中含1个PHP文件
		Set<File> phpFilesSet = findPhpFilesSet(moduleDirectory);
		int size = phpFilesSet.size();
		// Zero PHP files and two or more both give code 25, and the declared file name is never
		// compared with the file found.
		if (size != 1) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 25, moduleDirectory.getName());
			results.add(result);
			return;
		}
	}
}
