/*
 * Turns a template directory into a versioned zip. doPackage filters the source and copies the
 * kept files into a scratch folder inside packageDirectory. It then blanks item, category, coupon
 * and item-rate parameters in local module descriptors and writes sdk.tmi from the site
 * descriptor. Next it prepends the common module PHP to every local module PHP and validates the
 * result. Only a valid copy is zipped, under a name built from the source site descriptor's
 * version. The scratch folder is deleted in a finally block. Subclasses reuse these protected
 * steps and the protected templateDirectory field.
 */
package com.taobao.tae.sdk.api.resources;

import com.taobao.tae.sdk.api.util.ResourceFilesCache;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.resources.filter.TemplateDirectoryResourcesFilter;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.TemplateValidator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类将模板文件夹打成压缩包。
 * <p>
 * 此类执行压缩流程规则如下：
 * <ol>
 * <li> 第一步： 遍历模板文件夹，在遍历模板资源文件夹的同时，过滤掉无关的文件资源；
 * <li> 第二步： 将过滤后的资源复制到临时文件夹，生成元信息文件，合并公共模块内容到本地模块，校验模板后生成一个
 * 有效的模板压缩文件。
 * </ol>
 * <p>
 * 此类依赖类：
 * <ol>
 * <li> {@link TemplateDirectoryResourcesFilter} : 功能同第一步。
 * <li> {@link TemplateMetaInfoGenerator} : 用于生成 *.tmi 文件，功能同第二步。
 * <li> {@link TemplateValidator} : 模板校验类，功能同第二步。
 * </ol>
 */
public class TemplateDirectoryResourcesPackager {

    private final TemplateDirectoryResourcesFilter templateDirectoryResourcesFilter = new TemplateDirectoryResourcesFilter();
    protected final File templateDirectory;
    /**
     * Prefix stripped from every source path in copyResource to rebuild the same layout under the
     * scratch folder.
     */
    private final String templateDirectoryAbsolutePath;
    private final TemplateValidator templateValidator = TemplateValidator.INSTANCE;
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public TemplateDirectoryResourcesPackager(File templateDirectory) {
        this.templateDirectory = templateDirectory;
        this.templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
    }

    /**
     * 对模板文件夹进行打包。
     * 
     * @param packageDirectory
     *            目标资源临时文件及压缩包存放的文件夹
     * @throws PackageException
     * @throws JAXBException
     */
    public void doPackage(File packageDirectory) throws IOException, PackageException, JAXBException {

        // Any existing entry of this name in packageDirectory is replaced by the copy and then
        // deleted by the finally block.
        File targetTemporaryDirectory = new File(packageDirectory, templateDirectory.getName());

        Set<File> templateResourceFilesSet = templateDirectoryResourcesFilter.filter(templateDirectory);

        try {
            // The copy comes first because every later step reads or rewrites files in the scratch
            // folder. sdk.tmi hashes only file paths, so the merge that follows changes content
            // without changing that hash.
            copyResources(templateResourceFilesSet, targetTemporaryDirectory);
            generateTemplateMetaInfo(targetTemporaryDirectory);
            mergeCommon2LocalModule(templateDirectory, targetTemporaryDirectory);
            ValidationResults<String> results = templateValidator.validate(targetTemporaryDirectory);
            String errorMessage = getValidationErrorMessage(results);
            if (errorMessage != null) {
                throw new PackageException(errorMessage);
            } else {

                // The version is read from the source directory's descriptor, not from the scratch
                // copy.
                File templateDescriptor = FileSystemUtil.siteDescriptor(templateDirectory.getAbsolutePath());
                SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor);
                
                // Example: folder "shop" with descriptor version "1.2" produces shop-1.2.zip.
                File targetZipFile = new File(packageDirectory, templateDirectory.getName().concat("-")
                        .concat(siteTemplate.getVersion()).concat(".zip"));
                FileUtil.zip(targetTemporaryDirectory, targetZipFile);

            }

        } finally {
            // Runs on success, on PackageException, and on the IllegalStateException that
            // removeParamData can throw.
            FileUtils.deleteQuietly(targetTemporaryDirectory);
        }

    }

    /**
     * Returns null for a valid result. Otherwise every error message is joined, each followed by
     * the platform line separator. An invalid result with no messages returns "", which still
     * fails the package.
     */
    protected String getValidationErrorMessage(ValidationResults<String> results) {
        if (results.isValid()) {
            return null;
        } else {
            StringBuilder errorMessageBuilder = new StringBuilder();
            for (ValidationResult<String> result : results.getAllErrorResults()) {
                String message = result.getMessage();
                errorMessageBuilder.append(message).append(SystemUtils.LINE_SEPARATOR);
            }
            return errorMessageBuilder.toString();
        }

    }

    /**
     * 生成模板元信息记录文件，并写入到根路径下名字为<em>sdk.tmi</em>的文件。
     * 
     * @param templateDirectory
     *            待生成元信息的模板文件夹。
     * @throws PackageException
     */
    protected void generateTemplateMetaInfo(File templateDirectory) throws PackageException {
        // The parameter shadows the field. Callers pass the scratch folder, so sdk.tmi is written
        // into the copy.
        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        SiteTemplate siteTemplate = null;
        try {
            File siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
            File templateMetaInfoFile = FileSystemUtil.templateMetaInfoFile(templateDirectoryAbsolutePath);
            siteTemplate = TemplateUtil.parseSite(siteDescriptor);
            TemplateMetaInfoGenerator generator = new TemplateMetaInfoGenerator(siteTemplate);
            // FileUtils.write without a charset uses the platform default encoding.
            FileUtils.write(templateMetaInfoFile, generator.generate());
        } catch (Exception e) {
            // Every failure, including parse errors and null template ID or name in the generator,
            // becomes one PackageException with a localized message. Details go to the log only.
            String message = defaultMessage.getMessage("template.meta.info.file.gen.failed", new Object[0]);
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            throw new PackageException(message);
        }

    }

    /**
     * 将满足资源文件从源文件复制到目标临时文件路径下
     * 
     * @param sourceFilesSet
     * @param targetTemporaryDirectory
     */
    protected void copyResources(Set<File> sourceFilesSet, File targetTemporaryDirectory) throws IOException {
        // Copies every filtered source file, then blanks protected parameter data. This order
        // means only the copies are edited.
        for (File sourceFile : sourceFilesSet) {
            copyResource(sourceFile, targetTemporaryDirectory);
        }
        /*
         * 清除本地模块中商品、类目、优惠券、评价类参数的数据。
         */
        removeParamData(targetTemporaryDirectory);
    }

    /**
     * Blanks item, category, coupon and item-rate parameter values in each local module descriptor
     * under the scratch folder. The module ID is the descriptor's parent directory name.
     */
    protected void removeParamData(File targetTemporaryDirectory) {
        File templateDirectory = targetTemporaryDirectory;
        List<File> moduleDescriptorsList = FileSystemUtil.findModuleDescriptorsList(templateDirectory);
        for (File moduleDescriptor : moduleDescriptorsList) {
            File moduleDirectory = moduleDescriptor.getParentFile();
            String moduleID = moduleDirectory.getName();
            // Modules whose ID isLocalModule rejects keep their parameter data unchanged.
            if (!ModuleUtil.isLocalModule(moduleID)) {
                continue;
            }
            boolean changed = false;
            try {
                ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
                for (Param param : moduleTemplate.getAllParamsList()) {
                    if (isNeedRemoveParamData(param)) {
                        param.setValue("");
                        changed = true;
                    }
                }
                // A descriptor is rewritten only when something was blanked.
                if (changed) {
                    TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
                // Unlike the other steps, a failure here is wrapped in an unchecked exception. It
                // leaves doPackage through the finally cleanup without becoming a
                // PackageException.
                throw new IllegalStateException(e.getMessage(), e);
            }

        }
    }

    private boolean isNeedRemoveParamData(Param param) {
        return ModuleUtil.isItemParameter(param) || ModuleUtil.isCategoryParam(param)
                || ModuleUtil.isCouponParameter(param) || ModuleUtil.isItemRateParameter(param);
    }

    /**
     * Parses the site descriptor in the given folder, clears its apply user, and writes it back. A
     * failure is logged and otherwise ignored, so the descriptor may stay unchanged.
     */
    protected void removeApplyUserFromSiteTemplate(File targetTemporaryDirectory) {
        File templateDirectory = targetTemporaryDirectory;
        File siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectory.getAbsolutePath());
        try {
            SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);
            siteTemplate.setApplyUser(null);
            TemplateUtil.writeSite(siteTemplate, siteDescriptor);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    protected void copyResource(File sourceFile, File targetTemporaryDirectory) throws IOException {
        String sourceFileAbsolutePath = sourceFile.getAbsolutePath();
        // Example: template /w/shop and file /w/shop/mod/a.php give "/mod/a.php", copied to
        // scratch/mod/a.php. The template directory itself gives "" and maps to the scratch
        // folder.
        String sourceFileRelativePath = StringUtils.substringAfter(sourceFileAbsolutePath, templateDirectoryAbsolutePath);
        File targetFile = new File(targetTemporaryDirectory, sourceFileRelativePath);
        // Directories are created even if empty. Anything that is neither a file nor a directory
        // is skipped.
        if (sourceFile.isDirectory()) {
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
        } else if (sourceFile.isFile()) {
            FileUtils.copyFile(sourceFile, targetFile);
        }
    }

    /**
     * 合并模板的公共模块的内容到本地模块。
     * 
     * @param templateDirectory
     *            模板的根路径。
     * @throws PackageException
     *             当合并过程中出现异常，抛出的自定义异常类。
     */
    protected void mergeCommon2LocalModule(File templateDirectory, File targetTemporaryDirectory) throws PackageException {
        // The common PHP is read from the source template, while each module PHP is read and
        // rewritten in the scratch copy. The source files therefore stay unchanged.
        File moduleCommonPhpFile = FileSystemUtil.moduleCommonPhpFile(templateDirectory);
        List<File> moduleDirectoriesList = FileSystemUtil.findModularDirectoriesList(targetTemporaryDirectory);
        for (File moduleDirectory : moduleDirectoriesList) {
            String moduleID = moduleDirectory.getName();
            /*
             * 只操作站点内的本地模块
             */
            if (!ModuleUtil.isLocalModule(moduleID)) {
                continue;
            }
            try {
                // The module PHP path is resolved from the scratch folder and the module ID.
                File modulePhpFile = FileSystemUtil.modulePhpFile(targetTemporaryDirectory.getAbsolutePath(), moduleID);
                merge(modulePhpFile, moduleCommonPhpFile);
            } catch (Exception e) {
                String message = defaultMessage.getMessage("get.module.content.failed");
                if (logger.isErrorEnabled()) {
                    logger.error(message, e);
                }
                throw new PackageException(message);
            }
        }
    }

    /**
     * Returns null if the module PHP is missing. If its content is non-blank and the common file
     * exists, the result is common + separator + "<!--common_separator_local-->" + separator +
     * module. Non-blank content without a common file comes back as is. Blank content is returned
     * unchanged, so a rewrite leaves it as it was.
     */
    public static String merge2String(File modulePhpFile, File moduleCommonPhpFile) throws IOException {

        StringBuilder moduleContentBuffer = new StringBuilder();
        if (!modulePhpFile.exists()) {
            return null;
        } else {
            byte[] modulePhpFileContentBytesArray = ResourceFilesCache.read(modulePhpFile, true);
            // Both files are decoded with the JVM's file.encoding, matching the encoding used when
            // merge writes the result back.
            String modulePhpFileContent = new String(modulePhpFileContentBytesArray, SystemUtils.FILE_ENCODING);
            if (StringUtils.isNotBlank(modulePhpFileContent)) {
                if (moduleCommonPhpFile.exists()) {
                    byte[] moduleCommonPhpFileContentBytesArray = ResourceFilesCache.read(moduleCommonPhpFile, true);
                    String moduleComPhpFileContent = new String(moduleCommonPhpFileContentBytesArray,
                            SystemUtils.FILE_ENCODING);
                    moduleContentBuffer.append(moduleComPhpFileContent).append(SystemUtils.LINE_SEPARATOR);
                    // The marker line lets later processing split the common part from the local
                    // part.
                    moduleContentBuffer.append("<!--common_separator_local-->").append(SystemUtils.LINE_SEPARATOR);
                }
                moduleContentBuffer.append(modulePhpFileContent);
            }

            // An empty buffer means blank module content was skipped, so the original text,
            // possibly whitespace only, is returned.
            return moduleContentBuffer.length() > 0 ? moduleContentBuffer.toString() : modulePhpFileContent;
        }

    }

    /**
     * 将公共模块代码合并到本地模块中
     * 
     * @param modulePhpFile
     * @param moduleComPhpFile
     * @throws PackageException
     */
    private void merge(File modulePhpFile, File moduleComPhpFile) throws PackageException {
        try {
            String moduleContent = merge2String(modulePhpFile, moduleComPhpFile);
            // Null means the module has no PHP file, so nothing is written.
            if (moduleContent == null) {
                return;
            }
            // append=false replaces the module file with the merged text.
            FileUtils.writeStringToFile(modulePhpFile, moduleContent, SystemUtils.FILE_ENCODING, false);
        } catch (Exception e) {
            String message = defaultMessage.getMessage("merge.module.content.failed", modulePhpFile);
            if (logger.isErrorEnabled()) {
                logger.error(message, e);
            }
            throw new PackageException(message);
        }
    }

}
