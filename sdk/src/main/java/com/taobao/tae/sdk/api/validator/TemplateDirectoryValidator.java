/*
 * Checks a template directory in one pass and records each problem as an error result under major
 * code 1000 with a per-check minor code, rather than throwing. doValidate runs the checks in a
 * fixed order. The size check collects every file under the directory once, and that set is reused
 * by the file-count check and then stored in the context under "template.all.sub.files". Several
 * checks skip Tmall brand sites, and those that need the parsed site template skip their work when
 * it cannot be loaded.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.TemplateType;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TemplateDirectoryValidator extends AbstractSDKValidator<File> {

    private static final int majorErrorCode = 1000;

    /**
     * Appended to the template's absolute path, this gives the prefix of system module files left
     * out of the file count; e.g. "/t" becomes "/t/modules/tshop-pbsm-" on a Unix separator.
     */
    private static final String systemModulePathPrefix = File.separator + "modules" + File.separator + "tshop-pbsm-";

    /**
     * One shared instance, and the private constructor forces callers to use it; this class's own
     * fields are all constants, so each call's data travels in the context map.
     */
    public static final TemplateDirectoryValidator INSTANCE = new TemplateDirectoryValidator();

    private TemplateDirectoryValidator() {

    }

    /**
     * Every check runs even after earlier ones add errors. validateDirectoryTotalSpace must come
     * before validateFileNumber because it returns the file set that the count uses.
     */
    @Override
    protected void doValidate(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) throws NullPointerException, IllegalArgumentException, RuntimeException {
        // 校验模板目录设置是否合法
        validateRequiredFiles(templateDirectory, results);

        // 校验模板目录总空间是否超出限制
        Set<File> allSubFilesSet = validateDirectoryTotalSpace(templateDirectory, context, results);

        // 校验模板目录文件个数是否超出限制
        validateFileNumber(templateDirectory, allSubFilesSet, results);

        // 校验JS模块的个数是否超出限制
        validateJSModulesNum(templateDirectory, context, results);
        
        // 校验头、尾页是否存在
        vaildateHeaderOrFooterPageExisted(templateDirectory, context, results);
        
        // 校验缩略图
        validateThumbnail(templateDirectory, context, results);
        
        //校验页面框架类型和是否存在本地模块
        validateSimpleTemplateWithLocalModule(templateDirectory, context, results);

        // 将模板目录下所有文件放入上下文
        context.put("template.all.sub.files", allSubFilesSet);
    }

    protected void validateThumbnail(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) {
        SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
        // Without a parsed site template there is no thumbnail path to check.
        if (siteTemplate == null) {
            return;
        }

        String thumbnailRelativePath = siteTemplate.getThumbnail();
        // 如果是网络地址，则跳过验证
        if (StringUtils.isNotBlank(thumbnailRelativePath) && (thumbnailRelativePath.startsWith("http:")
                || thumbnailRelativePath.startsWith("//") || thumbnailRelativePath.startsWith("https:"))) {
            return;
        }
        // A null path gives an empty File instead of a path resolved against the template
        // directory, so ThumbnailValidator still runs and can judge the missing value.
        File thumbnailFile = thumbnailRelativePath == null ? new File("")
                : new File(templateDirectory, thumbnailRelativePath);
        ThumbnailValidator instance = ThumbnailValidator.TEMPLATE;
        // TEMPLATE is a shared instance, so the source directory and label are put in the context
        // just for this call and cleared afterwards.
        instance.setSourceFile(templateDirectory, context);
        instance.setSourceLabel(siteTemplate.getName(), context);

        instance.doValidate(thumbnailFile, context, results);

        instance.clearSourceFile(context);
    }

    protected void validateFileNumber(File templateDirectory, Set<File> allSubFilesSet,
            ValidationResults<String> results) {

        // Tmall brand sites have no file-count limit.
        if (TemplateUtil.isTmallBrandSite(templateDirectory)) {
            return;
        }

        int fileCount = 0;
        int maxFileNumber = Configs.getTemplateDirectoryMaxFileNumber();

        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        // Strips a trailing separator so the concatenated prefix has no doubled separator; e.g.
        // "/t/" becomes "/t".
        if (templateDirectoryAbsolutePath.endsWith(File.separator)) {
            templateDirectoryAbsolutePath = StringUtils.substringBeforeLast(templateDirectoryAbsolutePath,
                    File.separator);
        }

        String systemModuleAbsolutePathPrefix = templateDirectoryAbsolutePath + systemModulePathPrefix;

        for (File subFile : allSubFilesSet) {
            String subFilePath = subFile.getAbsolutePath();
            // 过滤掉系统模块中的文件
            if (subFilePath.startsWith(systemModuleAbsolutePathPrefix)) {
                continue;
            }

            fileCount++;
        }

        // The limit is inclusive: exactly maxFileNumber files passes, and one more gives error 3
        // with the count and the limit.
        if (fileCount > maxFileNumber) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 3, fileCount, maxFileNumber);
            results.add(result);
        }
    }

    protected Set<File> validateDirectoryTotalSpace(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) {
        long allSubFilesTotalSpace = 0;

        // The set is built before the Tmall check, so the caller always gets it for the count and
        // the context even when the size limit is skipped.
        Set<File> allSubFilesSet = ValidatorUtil.getAllSubFilesSet(templateDirectory, context);

        if (TemplateUtil.isTmallBrandSite(templateDirectory)) {
            return allSubFilesSet;
        }

        for (File subFile : allSubFilesSet) {
            // The total is the sum of File.length over every collected entry, compared with the
            // configured maximum; reaching the maximum exactly still passes.
            long totalSpace = subFile.length();
            allSubFilesTotalSpace += totalSpace;
        }
        long maxSpace = Configs.getTemplateDirectoryMaxSpace();
        if (allSubFilesTotalSpace > maxSpace) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 2, allSubFilesTotalSpace,
                    maxSpace);
            results.add(result);
        }

        return allSubFilesSet;
    }

    protected void validateRequiredFiles(File templateDirectory, ValidationResults<String> results)
            throws NullPointerException {
        try {
            // Any exception from the assertion becomes error 1 carrying its message, so validation
            // continues with the remaining checks.
            FileSystemUtil.assertTemplateDirectory(templateDirectory);
        } catch (Exception e) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 1, e.getMessage());
            results.add(result);
        }
    }

    protected void validateSimpleTemplateWithLocalModule(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) {
        File siteXml = new File(templateDirectory, "site.xml");
        SiteTemplate siteTemplate = null;
        try {
            // A load failure is logged and leaves siteTemplate null, which ends this check with no
            // error result.
            siteTemplate = ValidatorUtil.getSiteTemplate(templateDirectory, context);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
            e.printStackTrace();
        }

        if (siteTemplate == null || TemplateUtil.isTmallBrandSite(siteTemplate)) {
            return;
        }

        TemplateType templateType = siteTemplate.getTemplateType();
        List<File> moduleFiles = FileSystemUtil.findModularDirectoriesList(templateDirectory);
        // Templates that are neither SIMPLE nor BASIC must hold at least one local module (error
        // 17). SIMPLE and BASIC templates must hold none.
        if (!TemplateType.SIMPLE.equals(templateType) && !TemplateType.BASIC.equals(templateType)) {
            boolean hasLocalModule = false;
            for (File moduleFile : moduleFiles) {
                // 是否存在本地模块
                if (ModuleUtil.isLocalModule(moduleFile.getName())) {
                    hasLocalModule = true;
                    break;
                }
            }
            if (!hasLocalModule) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 17,
                        siteTemplate.getName());
                results.add(result);
                return;
            }
            return;
        }
        // For SIMPLE or BASIC, the first local module found gives error 16 once, however many
        // there are.
        for (File moduleFile : moduleFiles) {
            // 是否存在本地模块
            if (ModuleUtil.isLocalModule(moduleFile.getName())) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 16,
                        siteTemplate.getName());
                results.add(result);
                return;
            }
        }

    }

    protected void validateJSModulesNum(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) {

        if (TemplateUtil.isTmallBrandSite(templateDirectory)) {
            return;
        }

        int jsModulesNum = 0;

        File moduleDirectory = new File(templateDirectory, "modules");
        File[] moduleFile = moduleDirectory.listFiles();
        // listFiles returns null when "modules" is missing or is not a directory, which is treated
        // here as having no modules.
        if (moduleFile == null) {
            moduleFile = new File[0];
        }

        for (File file : moduleFile) {
            if (FileSystemUtil.isJavaScriptedModule(file)) {
                jsModulesNum++;
            }
        }

        // Modules are counted before the template is loaded, but without a template neither limit
        // below is applied.
        SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
        if (siteTemplate == null) {
            return;
        }
        TemplateType templateType = siteTemplate.getTemplateType();

        // SIMPLE, BASIC and ADVANCED templates may not have any JavaScript modules (error 18). The
        // cap of five below applies to every type, so an ADVANCED template with 6 JS modules gets
        // both error 18 and error 4.
        if ((TemplateType.SIMPLE.equals(templateType) || TemplateType.BASIC.equals(templateType)
                || TemplateType.ADVANCED.equals(templateType)) && jsModulesNum > 0) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 18, jsModulesNum,
                    siteTemplate.getName());
            results.add(result);
        }

        if (jsModulesNum > 5) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 4, jsModulesNum, 5);
            results.add(result);
        }
    }

    protected void vaildateHeaderOrFooterPageExisted(File templateDirectory, Map<String, Object> context,
            ValidationResults<String> results) {
        SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context, results);
        if (siteTemplate == null) {
            return;
        }

        String header = siteTemplate.getGlobalHeader();
        // A null header name is reported as error 7, the same as a header file that does not
        // exist.
        File headerFile = header == null ? null : new File(templateDirectory, header);
        if (headerFile == null || !headerFile.exists()) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 7, siteTemplate.getName(),
                    header);
            results.add(result);
            // Returning here means the footer is checked only when the header exists, so one run
            // reports at most one of errors 7 and 12.
            return;
        }

        String footer = siteTemplate.getGlobalFooter();
        // The footer path is resolved against the template directory, like the header.
        File footerFile = new File(templateDirectory, footer);
        if (!footerFile.exists()) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 12, siteTemplate.getName(),
                    footer);
            results.add(result);
            return;
        }

    }

}
