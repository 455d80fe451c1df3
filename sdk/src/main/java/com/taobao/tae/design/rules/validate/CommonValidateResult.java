/*
 * Turns one error message into a ValidationResultSupport result. The message alone sets the
 * status: blank or null means valid, and any other text means an error.
 */
package com.taobao.tae.design.rules.validate;

import com.taobao.commons.validator.ValidationResultStatus;
import com.taobao.commons.validator.ValidationResultSupport;

import org.apache.commons.lang.StringUtils;

public class CommonValidateResult extends ValidationResultSupport<Void> {

    private String errMsg;

    public CommonValidateResult(String errMsg) {
        super(null);
        this.errMsg = errMsg;
    }

    @Override
    public String getMessage() {
        return errMsg;
    }

    @Override
    public ValidationResultStatus getStatus() {
        // StringUtils.isBlank treats null, empty and whitespace-only text alike, so new
        // CommonValidateResult("  ") has status NORMAL and isValid is true.
        return StringUtils.isBlank(errMsg) ? ValidationResultStatus.NORMAL
                                          : ValidationResultStatus.ERROR;
    }

    @Override
    public boolean isValid() {
        return getStatus() == ValidationResultStatus.NORMAL;
    }

}
