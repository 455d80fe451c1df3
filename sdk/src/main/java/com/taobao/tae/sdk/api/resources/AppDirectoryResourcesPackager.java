/*
 * Packages an application directory (back end) or a directory of modules (front end) into zip
 * archives. Each entry point asks AppDirectoryResourcesFilter for the files to keep and copies
 * them into a scratch directory inside packageDirectory. The front-end path also blanks selected
 * parameter values in local module descriptors and validates each module. The scratch directory is
 * then zipped and deleted in a finally block. Both copy helpers rebuild the target path by
 * stripping a source prefix from each file's absolute path, so that prefix decides the folder
 * layout inside the archive.
 */
package com.taobao.tae.sdk.api.resources;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.resources.filter.AppDirectoryResourcesFilter;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.validator.SingleModuleValidator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDirectoryResourcesPackager {

    private final AppDirectoryResourcesFilter appDirectoryResourcesFilter = new AppDirectoryResourcesFilter();
    private final File appDirectory;
    private final File moduleDirectory;
    private final String appDirectoryAbsolutePath;
    private final String moduleDirectoryAbsolutePath;
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    private final SingleModuleValidator singleModuleValidator = SingleModuleValidator.INSTANCE;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Absolute paths are captured once here. copyModuleResource strips moduleDirectoryAbsolutePath
     * from every source path, so the filter must return files under that same absolute prefix.
     */
    public AppDirectoryResourcesPackager(File appDirectory, File moduleDirectory) {
        this.appDirectory = appDirectory;
        this.moduleDirectory = moduleDirectory;
        this.appDirectoryAbsolutePath = appDirectory.getAbsolutePath();
        this.moduleDirectoryAbsolutePath = moduleDirectory.getAbsolutePath();
    }

    /**
     * Builds packageDirectory/<appName>.zip from the APP-filtered files. The scratch folder
     * packageDirectory/<appName> is deleted afterwards whether zipping succeeds or fails. Any
     * existing entry with that name in packageDirectory is removed as well.
     */
    public void doPackageForBackEnd(File packageDirectory) throws IOException, PackageException {
        File targetTemporaryDirectory = new File(packageDirectory, appDirectory.getName());
        Set<File> appResourceFilesSet = appDirectoryResourcesFilter.filter(appDirectory,
                AppDirectoryResourcesFilter.DirectoryType.APP);
        // The filter runs before the try, so a filter failure leaves no scratch folder behind to
        // delete.
        try {
            copyAppResources(appResourceFilesSet, targetTemporaryDirectory);
            // The zip sits beside the scratch folder, not inside it, so it survives the delete in
            // the finally block. Example: app folder "shop" gives shop.zip.
            File targetZipFile = new File(packageDirectory, appDirectory.getName().concat(".zip"));
            FileUtil.zip(targetTemporaryDirectory, targetZipFile);
        } finally {
            FileUtils.deleteQuietly(targetTemporaryDirectory);
        }
    }

    /**
     * Copies the MODULE-filtered files into packageDirectory/<moduleDirName>, blanking parameter
     * data on the way. It then treats every top-level entry of that scratch folder as one module
     * and writes one zip per module.
     */
    public void doPackageForFrontEnd(File packageDirectory) throws IOException, PackageException {
        File targetTemporaryDirectory = new File(packageDirectory, moduleDirectory.getName());
        Set<File> appResourceFilesSet = appDirectoryResourcesFilter.filter(moduleDirectory,
                AppDirectoryResourcesFilter.DirectoryType.MODULE);
        try {
            copyModuleResources(appResourceFilesSet, targetTemporaryDirectory);
            // File.listFiles gives no guaranteed order, so the order in which modules are
            // validated and zipped can vary between runs.
            File[] subFiles = targetTemporaryDirectory.listFiles();
            for (File subFile : subFiles) {
                /*
                 * validate module at here...
                 */
                ValidationResults<String> results = singleModuleValidator.validate(subFile);
                String errorMessage = getValidationErrorMessage(results);
                if (errorMessage != null) {
                    // Stops at the first invalid module. Zips already written for earlier modules
                    // stay in packageDirectory, because only the scratch folder is deleted.
                    throw new PackageException(errorMessage);
                }
                // Example: scratch entry "m1" becomes packageDirectory/m1.zip.
                File targetZipFile = new File(packageDirectory, subFile.getName().concat(".zip"));
                FileUtil.zip(subFile, targetZipFile);
            }
        } finally {
            FileUtils.deleteQuietly(targetTemporaryDirectory);
        }
    }

    /**
     * removeParamData runs only after every file is copied. It therefore edits the copies and
     * never the source descriptors.
     */
    protected void copyModuleResources(Set<File> sourceFilesSet, File targetTemporaryDirectory) throws IOException {
        for (File sourceFile : sourceFilesSet) {
            copyModuleResource(sourceFile, targetTemporaryDirectory);
        }
        removeParamData(targetTemporaryDirectory);
    }

    protected void copyAppResources(Set<File> sourceFilesSet, File targetTemporaryDirectory) throws IOException {
        for (File sourceFile : sourceFilesSet) {
            copyAppResource(sourceFile, targetTemporaryDirectory);
        }
    }

    protected void copyModuleResource(File sourceFile, File targetTemporaryDirectory) throws IOException {
        String sourceFileAbsolutePath = sourceFile.getAbsolutePath();
        // Example: with module directory /w/mods, source /w/mods/m1/index.php yields
        // "/m1/index.php" and target scratch/m1/index.php. The module directory itself yields "",
        // so the target is the scratch folder.
        String sourceFileRelativePath = StringUtils.substringAfter(sourceFileAbsolutePath, moduleDirectoryAbsolutePath);
        File targetFile = new File(targetTemporaryDirectory, sourceFileRelativePath);
        // Directories are created even when empty, so empty folders reach the zip. Entries that
        // are neither file nor directory are skipped.
        if (sourceFile.isDirectory()) {
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
        } else if (sourceFile.isFile()) {
            FileUtils.copyFile(sourceFile, targetFile);
        }
    }

    protected void copyAppResource(File sourceFile, File targetTemporaryDirectory) throws IOException {
        String sourceFileAbsolutePath = sourceFile.getAbsolutePath();
        // Stripping the parent rather than the app directory keeps the app folder name. Example:
        // app /w/shop and file /w/shop/a.txt give "/shop/a.txt", copied to scratch/shop/a.txt.
        String sourceFileRelativePath = StringUtils.substringAfter(sourceFileAbsolutePath, appDirectory.getParentFile()
                .getAbsolutePath());
        File targetFile = new File(targetTemporaryDirectory, sourceFileRelativePath);
        if (sourceFile.isDirectory()) {
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
        } else if (sourceFile.isFile()) {
            FileUtils.copyFile(sourceFile, targetFile);
        }
    }

    /**
     * Rewrites the descriptor of each local module found under the scratch folder, blanking item,
     * category, coupon and item-rate parameter values. The module ID is the name of the
     * descriptor's parent directory. A parse or write failure is only logged, and the loop moves
     * on to the next descriptor.
     */
    protected void removeParamData(File targetTemporaryDirectory) {
        File templateDirectory = targetTemporaryDirectory;
        List<File> moduleDescriptorsList = FileSystemUtil.findModuleDescriptorsList(templateDirectory);
        for (File moduleDescriptor : moduleDescriptorsList) {
            File moduleDirectory = moduleDescriptor.getParentFile();
            String moduleID = moduleDirectory.getName();
            if (!ModuleUtil.isLocalModule(moduleID)) {
                continue;
            }
            boolean changed = false;
            try {
                ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
                for (Param param : moduleTemplate.getAllParamsList()) {
                    if (isNeedRemoveParamData(param)) {
                        // Values are set to the empty string rather than removed, so the parameter
                        // entries stay in the descriptor.
                        param.setValue("");
                        changed = true;
                    }
                }
                // The descriptor is written back only when at least one value was blanked.
                // Untouched modules keep their copied bytes.
                if (changed) {
                    TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
                }
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    private boolean isNeedRemoveParamData(Param param) {
        return ModuleUtil.isItemParameter(param) || ModuleUtil.isCategoryParam(param)
                || ModuleUtil.isCouponParameter(param) || ModuleUtil.isItemRateParameter(param);
    }

    /**
     * Returns null when valid. Otherwise each error message is followed by the platform line
     * separator. An invalid result with no error entries yields "", which callers still treat as a
     * failure because it is non-null.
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

}
