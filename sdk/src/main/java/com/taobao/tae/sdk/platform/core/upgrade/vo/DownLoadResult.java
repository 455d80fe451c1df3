package com.taobao.tae.sdk.platform.core.upgrade.vo;

import java.io.File;

/** sdk升级包下载结果 */
public class DownLoadResult {
    /** 下载是否成功 **/
    private boolean success;
    private File upgradeFile;

    /**
     * @param success
     */
    public DownLoadResult(boolean success) {
        this.success = success;
    }
    /**
     * @param success
     * @param upgradeFile
     */
    public DownLoadResult(boolean success, File upgradeFile) {
        this.success = success;
        this.upgradeFile = upgradeFile;
    }

    /**
     * Getter method for property <tt>success</tt>.
     *
     * @return property value of success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Getter method for property <tt>upgradeFile</tt>.
     *
     * @return property value of upgradeFile
     */
    public File getUpgradeFile() {
        return upgradeFile;
    }


}
