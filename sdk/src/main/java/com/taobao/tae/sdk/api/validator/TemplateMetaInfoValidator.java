/*
 * Checks that a site template's meta-info file matches the text that TemplateMetaInfoGenerator
 * produces from the parsed SiteTemplate. doValidate first gets the SiteTemplate through
 * getSiteTemplate and stops if it is null. It then finds the file through FileSystemUtil, reads it
 * in the platform default encoding and compares it with the generated text. A missing file, a read
 * failure or any difference all add the same error, minor code 8 under major code 1000, carrying
 * the template name.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.resources.TemplateMetaInfoGenerator;
import com.taobao.tae.sdk.api.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * 站点meta-info文件验证器
 *
 */
public class TemplateMetaInfoValidator extends AbstractSDKValidator<File> {

    /**
     * Major code shared by every error this validator reports.
     */
    private static final int majorErrorCode = 1000;

    public static final TemplateMetaInfoValidator INSTANCE = new TemplateMetaInfoValidator();

    private TemplateMetaInfoValidator() {

    }

    /**
     * @see AbstractSDKValidator#doValidate(Object, Map, ValidationResults)
     */
    @Override
    protected void doValidate(final File templateDirectory, final Map<String, Object> context, final ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {

        SiteTemplate siteTemplate = getSiteTemplate(templateDirectory, context, results);
        // Without a template there is nothing to generate the expected text from, so the check
        // ends without adding an error of its own.
        if (siteTemplate == null) {
            return;
        }

        String templateName = siteTemplate.getName();

        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        //meta-info文件不存在或其内容与根据SiteTemplate生成的内容不一致时报错
        File templateMetaInfoFile = FileSystemUtil.templateMetaInfoFile(templateDirectoryAbsolutePath);

        if (!templateMetaInfoFile.exists()) {
            addErrorOnMetaInfo(templateName, results);
        } else {
            String expectedMetaInfo = null;
            try {
                // The file is read with SystemUtils.FILE_ENCODING, the JVM file.encoding setting,
                // and compared by exact string equality, so any character difference, including
                // line endings or trailing whitespace, counts as a mismatch.
                expectedMetaInfo = FileUtils.readFileToString(templateMetaInfoFile, SystemUtils.FILE_ENCODING);
                TemplateMetaInfoGenerator generator = new TemplateMetaInfoGenerator(siteTemplate);
                String actualMetaInfo = generator.generate();
                if (!expectedMetaInfo.equals(actualMetaInfo)) {
                    addErrorOnMetaInfo(templateName, results);
                }
            } catch (IOException e) {
                // An unreadable file is reported exactly like a missing or stale one.
                addErrorOnMetaInfo(templateName, results);
            }
        }


    }


    /**
     * Builds error 1000/8 with the template name as its only message argument.
     */
    private void addErrorOnMetaInfo(String templateName, ValidationResults<String> results) {
        ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 8, templateName);
        results.add(result);
    }


}
