package com.taobao.tae.sdk.platform.core.upgrade.vo;

import org.apache.commons.lang.StringUtils;

/** sdk 升级信息 */
public class CheckVersion {
    // 当前版本
    private String currentVerison;
    // 升级版本
    private String version;
    // 下载链接
    private String downloadURL;
    // 升级变更日志
    private String changeLog;

    public boolean isVaild(){
        return StringUtils.isNotBlank(currentVerison)&&StringUtils.isNotBlank(downloadURL)&&StringUtils.isNotBlank(version);
    }

    public boolean needUpgrade(){
        if(!isVaild()){
            return false;
        }
        try{
            String currentVerisons[] = StringUtils.split(currentVerison, ".");
            String versions[] = StringUtils.split(version, ".");
            for(int i=0;i<versions.length;i++){
                if(currentVerisons.length<=i){
                    return true;
                }
                String v = versions[i];
                String cv = currentVerisons[i];
                if(Integer.valueOf(v)>Integer.valueOf(cv)){
                    return true;
                }else if(Integer.valueOf(v)<Integer.valueOf(cv)){
                    return false;
                }
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Getter method for property <tt>downloadURL</tt>.
     *
     * @return property value of downloadURL
     */
    public String getDownloadURL() {
        return downloadURL;
    }
    /**
     * Setter method for property <tt>downloadURL</tt>.
     *
     * @param downloadURL value to be assigned to property downloadURL
     */
    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
    /**
     * Getter method for property <tt>version</tt>.
     *
     * @return property value of version
     */
    public String getVersion() {
        return version;
    }
    /**
     * Setter method for property <tt>version</tt>.
     *
     * @param version value to be assigned to property version
     */
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Getter method for property <tt>currentVerison</tt>.
     *
     * @return property value of currentVerison
     */
    public String getCurrentVerison() {
        return currentVerison;
    }
    /**
     * Setter method for property <tt>currentVerison</tt>.
     *
     * @param currentVerison value to be assigned to property currentVerison
     */
    public void setCurrentVerison(String currentVerison) {
        this.currentVerison = currentVerison;
    }
    /**
     * Getter method for property <tt>changeLog</tt>.
     *
     * @return property value of changeLog
     */
    public String getChangeLog() {
        return changeLog;
    }
    /**
     * Setter method for property <tt>changeLog</tt>.
     *
     * @param changeLog value to be assigned to property changeLog
     */
    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }



}
