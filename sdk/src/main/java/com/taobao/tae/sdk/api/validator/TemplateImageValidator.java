/*
 * Checks template image files under a site template directory through one shared instance:
 * doValidate passes the directory and the result collector on to validateTemplateImagePath, an
 * overridable hook and the only check it runs.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResults;

import java.io.File;
import java.util.Map;

/**
 * 站点根目录下的模板图片文件验证器
 *
 */
public class TemplateImageValidator extends AbstractSDKValidator<File> {

    /**
     * Sole shared instance; the private constructor below stops callers from creating others.
     */
    public static final TemplateImageValidator INSTANCE = new TemplateImageValidator();

    private TemplateImageValidator() {

    }

    /**
     * @see AbstractSDKValidator#doValidate(Object, Map, ValidationResults)
     */
    @Override
    protected void doValidate(final File templateDirectory, final Map<String, Object> context, final ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        validateTemplateImagePath(templateDirectory, results);
    }

    /**
     * TODO continue implement
     *
     * @param templateDirectory 站点模板目录
     */
    protected void validateTemplateImageFormat(final File templateDirectory, final ValidationResults<String> results) {

    }


    /**
     * TODO continue implement
     *
     * @param templateDirectory 站点模板目录
     */
    protected void validateTemplateImagePath(final File templateDirectory, final ValidationResults<String> results) {

    }
}
