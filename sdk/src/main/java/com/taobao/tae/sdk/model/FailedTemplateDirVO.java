/*
 * Holds a directory name together with a reason string, set through the constructor and changeable
 * through setters.
 */
package com.taobao.tae.sdk.model;

public class FailedTemplateDirVO {
    private String dirName;

    private String reason;

    public FailedTemplateDirVO(String dirName, String reason) {
        this.dirName = dirName;
        this.reason = reason;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
