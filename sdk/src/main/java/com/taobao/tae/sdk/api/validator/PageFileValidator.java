/*
 * Checks one JSON page file against the site template in its parent directory and, when it passes,
 * parses it into a Page. The steps run in order: find the site descriptor, load the site template
 * through the shared context, look the page up by file name, then parse. The first failure adds
 * one error result and stops. A file that passes yields one normal result carrying the parsed
 * Page, so callers read the page from the results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.PageUtil;

import java.io.File;
import java.util.Map;

public class PageFileValidator extends AbstractValidator<File, Page> {

    public static final PageFileValidator INSTANCE = new PageFileValidator();

    private PageFileValidator() {
    }

    @Override
    public void doValidate(File pageFile, Map<String, Object> context,
                           ValidationResults<Page> results) throws NullPointerException,
            IllegalArgumentException, RuntimeException {

        File templateDirectory = pageFile.getParentFile();
        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        File siteDescriptor = null;
        SiteTemplate siteTemplate = null;

        // Only IllegalStateException becomes a result here; any other exception from the
        // descriptor lookup propagates to the caller.
        try {
            siteDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
        } catch (IllegalStateException e) {
            ValidationResult<Page> result = Validators.newErrorResult("TAE-SDK", 150, 1, new Object[]{templateDirectoryAbsolutePath, e.getMessage()});
            results.add(result);
            return;
        }

        try {
            siteTemplate = ValidatorUtil.getSiteTemplate(templateDirectory, context);
        } catch (Exception e) {
            ValidationResult<Page> result = Validators.newErrorResult("TAE-SDK", 150, 2, new Object[]{templateDirectoryAbsolutePath, e.getMessage()});
            results.add(result);
            return;
        }

        // The key is the bare file name with its extension, so /tpl/index.json is looked up as
        // index.json.
        com.taobao.tae.sdk.api.model.Page pageTemplate = siteTemplate.getPageTemplate(pageFile.getName());
        if (pageTemplate == null) {
            ValidationResult<Page> result = Validators.newErrorResult("TAE-SDK", 140, 2, new Object[]{pageFile.getAbsolutePath(), siteDescriptor.getName()});
            results.add(result);
            return;
        }

        try {
            Page page = PageUtil.parseJSONPage(pageFile);
            ValidationResult<Page> result = Validators.newNormalResult(page);
            results.add(result);
        } catch (Exception e) {
            ValidationResult<Page> result = Validators.newErrorResult("TAE-SDK", 140, 1, new Object[]{pageFile.getAbsolutePath(), e.getMessage()});
            results.add(result);
        }
    }
}
