/*
 * Holds the outcome of one validation check. It keeps a success flag and, for failures, an error
 * category, a message, and the kind and prototype id of the target that failed. ValidateResults
 * collects these and filters them by success flag and category.
 */
package com.taobao.tae.design.rules.validate;

public class ValidateResult {

    public static enum ErrorType {
        NORMAL, // 普通错误
        AUTH, // 授权错误
        PERMISSION, // 权限错误
        SYSTEM,// 系统错误
    }
    
    public static enum ErrorTargetType{
    	MODULE,
    	PAGE,
    	LAYOUT,
    }
    
    private ErrorTargetType errorTarget = null;

    private Integer failedTargetPrototypeId;

    private ErrorType errorType = null;

    private boolean success = true;
    
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Marking a failure resets the category to NORMAL, so call setErrorType afterwards to pick
     * another one. Setting success back to true leaves the old category in place.
     */
    public void setSuccess(boolean success) {
        this.success = success;
        if (!success)
            errorType = ErrorType.NORMAL;
    }
    
    public String toJsonResult() {
        return "";
    }

    @Override
    public String toString() {
        // Successful results print as empty text. Failures print as, for example, "[AUTH]: token
        // expired".
        if (isSuccess()) {
            return "";
        }
        return "[" + errorType + "]: " + errorMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
    

	public Integer getFailedTargetPrototypeId() {
		return failedTargetPrototypeId;
	}

	public void setFailedTargetPrototypeId(Integer failedTargetPrototypeId) {
		this.failedTargetPrototypeId = failedTargetPrototypeId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ErrorTargetType getErrorTarget() {
		return errorTarget;
	}

	public void setErrorTarget(ErrorTargetType errorTarget) {
		this.errorTarget = errorTarget;
	}


}
