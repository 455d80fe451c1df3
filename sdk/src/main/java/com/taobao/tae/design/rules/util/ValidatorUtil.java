/*
 * Creates error and warning validation results that always carry the module code TAE-DESIGN-RULES.
 * The major and minor codes and the message arguments are forwarded to Validators unchanged.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.Validators;

/**
 * 校验工具类，用来构建校验内容
 *
 */
public class ValidatorUtil
{
    /**
     * Every result built here is tagged with this code, so changing it affects all results from
     * this module.
     */
    public static final String MODULE_ERROR_CODE = "TAE-DESIGN-RULES";
    public static final String MODULE_PAGE_ELEMENT_CONTEXT_NAME = "module.page.element";
    
    
    public static <R> ValidationResult<R> newErrorResult(
            int majorErrorCode, int minorErrorCode, Object... arguments)
        throws NullPointerException
    {
        return Validators.newErrorResult(MODULE_ERROR_CODE, majorErrorCode, minorErrorCode, arguments);
    }
    
    public static <R> ValidationResult<R> newWarnResult(
            int majorErrorCode, int minorErrorCode, Object... arguments)
        throws NullPointerException
    {
        return Validators.newWarnResult(MODULE_ERROR_CODE, majorErrorCode, minorErrorCode, arguments);
    }

}
