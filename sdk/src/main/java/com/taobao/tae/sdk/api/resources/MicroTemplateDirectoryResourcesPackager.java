/*
 * Packages a micro template by following the same step order as
 * TemplateDirectoryResourcesPackager.doPackage. The differences are that it uses the
 * micro-template filter and validator, and that it names the zip after the directory alone,
 * without reading the site descriptor's version.
 */
package com.taobao.tae.sdk.api.resources;

import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.resources.filter.MicroTemplateDirectoryResourcesFilter;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.validator.MicroTemplateValidator;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class MicroTemplateDirectoryResourcesPackager extends TemplateDirectoryResourcesPackager {

    private final MicroTemplateDirectoryResourcesFilter microTemplateDirectoryResourcesFilter = new MicroTemplateDirectoryResourcesFilter();
    private final MicroTemplateValidator microTemplateValidator = MicroTemplateValidator.INSTANCE;

    public MicroTemplateDirectoryResourcesPackager(File templateDirectory) {
        super(templateDirectory);
    }

    @Override
    public void doPackage(File packageDirectory) throws IOException, PackageException {
        // The scratch folder shares the template directory's name and is removed in the finally
        // block.
        File targetTemporaryDirectory = new File(packageDirectory, templateDirectory.getName());
        Set<File> templateResourceFilesSet = microTemplateDirectoryResourcesFilter.filter(templateDirectory);
        try {
            // Copy, meta-info generation, common-module merge and validation run in this order, so
            // the validator sees the merged content and the generated sdk.tmi.
            copyResources(templateResourceFilesSet, targetTemporaryDirectory);
            generateTemplateMetaInfo(targetTemporaryDirectory);
            mergeCommon2LocalModule(templateDirectory, targetTemporaryDirectory);
            ValidationResults<String> results = microTemplateValidator.validate(targetTemporaryDirectory);
            String errorMessage = getValidationErrorMessage(results);
            if (errorMessage != null) {
                throw new PackageException(errorMessage);
            }
            // Example: template folder "mini" yields mini.zip, with no version suffix.
            File targetZipFile = new File(packageDirectory, templateDirectory.getName().concat(".zip"));
            FileUtil.zip(targetTemporaryDirectory, targetZipFile);
        } finally {
            FileUtils.deleteQuietly(targetTemporaryDirectory);
        }
    }

}
