/*
 * Checks a micro template directory on disk: required files, total byte size, file count,
 * JavaScript modules and the thumbnail. doValidate runs these checks in a fixed order and adds
 * errors to the shared results without stopping early. The size check scans the full set of
 * sub-files once, and the file count reuses that set. The set is finally stored in the context
 * under "template.all.sub.files". Every error uses major code 1000, and a minor code picks the
 * check.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.TemplateType;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MicroTemplateDirectoryValidator extends AbstractSDKValidator<File> {

	/**
	 * Major error code for every error this class reports; the second argument of each
	 * newErrorResult call selects the specific message.
	 */
	private final static int majorErrorCode = 1000;

	/**
	 * Start of the path of system module directories relative to the template, for example
	 * "/modules/tshop-pbsm-" on Unix; files under those directories do not count toward the file
	 * limit.
	 */
	private static final String systemModulePathPrefix = File.separator
			+ "modules" + File.separator + "tshop-pbsm-";

	/**
	 * 单例
	 */
	public final static MicroTemplateDirectoryValidator INSTANCE = new MicroTemplateDirectoryValidator();

	private MicroTemplateDirectoryValidator() {
	}

	/**
	 * 微模版目录校验入口函数
	 */
	@Override
	protected void doValidate(File templateDirectory,
			Map<String, Object> context, ValidationResults<String> results)
			throws NullPointerException, IllegalArgumentException,
			RuntimeException {
		this.validateRequiredFiles(templateDirectory, results);
		Set<File> allSubFilesSet = this.validateDirectoryTotalSpace(
				templateDirectory, context, results);
		this.validateFileNumber(templateDirectory, allSubFilesSet, results);
		this.validateJSModulesNum(templateDirectory, context, results);
		this.validateThumbnail(templateDirectory, context, results);
		
		// Put into the context after all checks, so later validators sharing this context can
		// reuse the scan instead of walking the directory again.
		context.put("template.all.sub.files", allSubFilesSet);
		
	}

    protected void validateThumbnail(File templateDirectory,
            Map<String, Object> context, ValidationResults<String> results) {
        SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
        
        // Without a parsed site template there is no thumbnail path to check, so the thumbnail
        // check is skipped.
        if(siteTemplate == null){
            return;
        }
        
        // A missing thumbnail becomes "", so the file below resolves to the template directory
        // itself, and the thumbnail validator decides the outcome.
        String thumbnailRelativePath = StringUtils.defaultString(siteTemplate.getThumbnail());
        // A thumbnail given as an "http:" or "https:" URL is not looked up on disk.
        if (StringUtils.isNotBlank(thumbnailRelativePath)
                && (thumbnailRelativePath.startsWith("http:")
                        || thumbnailRelativePath.startsWith("https:"))) {
            // 完整的URL路径，不检测是不合法的图片文件
            return;
        }

        File thumbnailFile = new File(templateDirectory, thumbnailRelativePath);
        
        //validate thumbnail
        ThumbnailValidator instance = ThumbnailValidator.TEMPLATE;
        // The shared ThumbnailValidator.TEMPLATE instance takes its source directory and label
        // from the context, so they are set just before the check and cleared right after, keeping
        // them out of later uses of the same context.
        instance.setSourceFile(templateDirectory, context);
        instance.setSourceLabel(siteTemplate.getName(), context);
        instance.doValidate(thumbnailFile, context, results);
        instance.clearSourceFile(context);
        
    }

	/**
	 * 校验单模版文件夹下的文件数量，是否超过最大值限制
	 * 
	 * @param templateDirectory
	 * @param allSubFilesSet
	 * @param results
	 */
	protected void validateFileNumber(File templateDirectory,
			Set<File> allSubFilesSet, ValidationResults<String> results) {
		int fileCount = 0;
		final int maxFileNumber = Configs.getTemplateDirectoryMaxFileNumber();
		String templateDirectoryAbsolutePath = templateDirectory
				.getAbsolutePath();
		// The trailing separator is cut because systemModulePathPrefix starts with one, and
		// joining the two must not produce a doubled separator.
		if (templateDirectoryAbsolutePath.endsWith(File.separator)) {
			templateDirectoryAbsolutePath = StringUtils.substringBeforeLast(
					templateDirectoryAbsolutePath, File.separator);
		}
		String systemModuleAbsolutePathPrefix = templateDirectoryAbsolutePath
				+ systemModulePathPrefix;

		// Starts from all files and subtracts those under system modules. For example, 120 files
		// with 30 under modules/tshop-pbsm-* gives 90, which is then compared against the
		// configured maximum (minor code 3).
		fileCount = allSubFilesSet.size();
		for (File subFile : allSubFilesSet) {
			String subFilePath = subFile.getAbsolutePath();
			if (subFilePath.startsWith(systemModuleAbsolutePathPrefix)) {
				fileCount--;
			}
		}

		if (fileCount > maxFileNumber) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 3, fileCount, maxFileNumber);
			results.add(result);
		}
	}

	/**
	 * 模版总大小检测
	 * 
	 * @param templateDirectory
	 * @param context
	 * @param results
	 */
	protected Set<File> validateDirectoryTotalSpace(File templateDirectory,
			Map<String, Object> context, ValidationResults<String> results) {
		long allSubFilesTotalSpace = 0L;
		Set<File> allSubFilesSet = ValidatorUtil.getAllSubFilesSet(
				templateDirectory, context);
		for (File subFile : allSubFilesSet) {
			// File.length gives a file's size in bytes and 0 for a directory or a missing file, so
			// the total is the sum of the regular files' contents (minor code 2 if over the
			// limit).
			long totalSpace = subFile.length();
			allSubFilesTotalSpace += totalSpace;
		}
		long maxSpace = Configs.getTemplateDirectoryMaxSpace();
		if (allSubFilesTotalSpace > maxSpace) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 2, allSubFilesTotalSpace, maxSpace);
			results.add(result);
		}
		// Returned so that validateFileNumber and the context entry reuse the same scan.
		return allSubFilesSet;
	}

	/**
	 * 检测微模版目录下必备的文件是否存在
	 * 
	 * @param templateDirectory
	 * @param results
	 * @throws NullPointerException
	 */
	protected void validateRequiredFiles(File templateDirectory,
			ValidationResults<String> results) throws NullPointerException {
		// Any exception from the directory assertion becomes an error with minor code 1 and the
		// exception's message instead of propagating.
		try {
			FileSystemUtil.assertTemplateDirectory(templateDirectory);
		} catch (Exception e) {
			ValidationResult<String> result = ValidatorUtil
					.newErrorResult(majorErrorCode, 1, e.getMessage());
			results.add(result);
		}
	}

	/**
	 * 验证对于使用本地模块的简单模版，模版的site.xml中第一行模版描述中的模版类型未设置成“BASIC”（基础模版）类型的情形。
	 * 基础版支持使用淘宝已经发布的标准模块和本地模块，其它版本支持使用两者之一。
	 * 
	 * @param templateDirectory
	 * @param context
	 * @param results
	 */
	protected void validateSimpleTemplateWithLocalModule(
			File templateDirectory, Map<String, Object> context,
			ValidationResults<String> results) {
		File siteTemplateXmlFile = new File(templateDirectory,
				"site.xml");

		SiteTemplate siteTemplate = null;
		// A failure to read the site template is logged, and the check then returns without adding
		// a result.
		try {
			siteTemplate = ValidatorUtil.getSiteTemplate(templateDirectory,
					context);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			e.printStackTrace();
		}

		if (siteTemplate == null) {
			return;
		}

		TemplateType templateType = siteTemplate.getTemplateType();

		List<File> moduleFiles = FileSystemUtil
				.findModularDirectoriesList(templateDirectory);

		// For a BASIC template, finding one local module adds minor code 16 once and stops the
		// scan. For any other type, minor code 17 is added only when no local module is found at
		// all.
		if (TemplateType.BASIC.equals(templateType)) {
			for (File moduleFile : moduleFiles) {
				String moduleFileName = moduleFile.getName();
				if (ModuleUtil.isLocalModule(moduleFileName)) {

					ValidationResult<String> result = ValidatorUtil
							.newErrorResult(majorErrorCode, 16,
									siteTemplate.getName());
					results.add(result);
					break;
				}
			}
		} else {
			boolean isValid = false;
			for (File moduleFile : moduleFiles) {
				String moduleFileName = moduleFile.getName();
				if (ModuleUtil.isLocalModule(moduleFileName)) {
					isValid = true;
					break;
				}
			}
			if (isValid == false) {
				ValidationResult<String> result = ValidatorUtil
						.newErrorResult(majorErrorCode, 17,
								siteTemplate.getName());
				results.add(result);
			}
		}

	}

	/**
	 * 验证模版中不能包含JavaScript模块
	 * 
	 * @param templateDirectory
	 * @param context
	 * @param results
	 */
	protected void validateJSModulesNum(File templateDirectory,
			Map<String, Object> context, ValidationResults<String> results) {
		int jsModulesNum = 0;
		File moduleDirectory = new File(templateDirectory,
				"modules");
		// listFiles returns null when "modules" does not exist or is not a directory; in that case
		// there is nothing to count.
		File moduleFile[] = moduleDirectory.listFiles();
		if (moduleFile == null) {
			return;
		}

		for (File file : moduleFile) {
			if (FileSystemUtil.isJavaScriptedModule(file)) {
				jsModulesNum++;
			}
		}

		// Any JavaScript module is an error; the number found is passed into the message.
		if (jsModulesNum > 0) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 4, jsModulesNum, 5);
			results.add(result);
		}

	}

	/**
	 * 检测头或尾页面文件是否存在，不存在则添加错误结果
	 * 
	 * @param templateDirectory
	 * @param context
	 * @param results
	 */
	protected void vaildateHeaderOrFooterPageExisted(File templateDirectory,
			Map<String, Object> context, ValidationResults<String> results) {
	    
	    SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
	    if(siteTemplate == null){
	        return;
	    }

		String header = siteTemplate.getGlobalHeader();
	   	// Header and footer paths resolve against the template directory. The footer is checked
	   	// only when the header exists, so each call reports at most one of the two errors (minor
	   	// code 7 or 12).
	   	File headerFile = new File(templateDirectory,header);
		if (!headerFile.exists()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 7, siteTemplate.getName(), header);
			results.add(result);
			return;
		}
		
		String footer = siteTemplate.getGlobalFooter();
		File footerFile = new File(templateDirectory,footer);
		if (!footerFile.exists()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 12, siteTemplate.getName(), footer);
			results.add(result);
			return;
		}
		
	}

}
