/*
 * Runs the SDK self-upgrade. checkVersion reads a properties-format reply from the check URL,
 * downloadUpgradePackage saves the package as a zip in a temp folder under the SDK home,
 * unZipUpgradePackage extracts it into a subfolder of that temp folder, and markSuccess writes an
 * empty marker file there. The check URL and current version come from the setters or, when blank,
 * lazily from a classpath properties file loaded by setPropertyFileName. Every download first
 * deletes the whole temp folder, which also wipes earlier unzipped output and the marker, so the
 * calls run in the order check, download, unzip, mark.
 */
package com.taobao.tae.sdk.platform.core.upgrade.impl;

import com.taobao.tae.sdk.platform.core.upgrade.UnZipCallBack;
import com.taobao.tae.sdk.platform.core.upgrade.UpgradeManager;
import com.taobao.tae.sdk.platform.core.upgrade.vo.CheckVersion;
import com.taobao.tae.sdk.platform.core.upgrade.vo.DownLoadResult;
import com.taobao.tae.sdk.util.FileUtil;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.TemplateConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/** sdk升级管理器 */
@Service("upgradeManager")
public class UpgradeManagerImpl implements UpgradeManager {

    private static Logger     log                        = Logger.getLogger(UpgradeManagerImpl.class);
    // SDK检查地址
    private static final String SDK_CHECK_URL              = TemplateConstants.UPGRADE_CHECK_URL;
    /**
     * Both constants are used as keys into the loaded properties file, not as the URL or version
     * values themselves.
     */
    private static final String SDK_CURRENT_VERSION        = TemplateConstants.CURRENT_SDK_VERSION;
    private String                  checkURL;
    private String                  currentVerison;
    /**
     * Set only by setPropertyFileName; while it is null, the getters fall back to an empty string.
     */
    private Properties                  property;

    /**
     * Keys read from the check response body, which is parsed as Java properties text such as
     * VERSION=1.2.0.
     */
    private static final String     VERSION                = "VERSION";
    private static final String     DOWNLOAD_URL           = "DOWNLOAD_URL";
    private static final String     CHANGE_LOG             = "CHANGE_LOG";
    // SDK 下载临时文件夹
    private static final String     DOWNLOAD_TEMP_DIR      = "upgrade_temp";
    // SDK 解压缩临时文件夹
    private static final String     UNZIP_TEMP_DIR         = "upgrade_unziped";
    // SDK 下载后文件名
    private static final String     DOWNLOAD_TEMP_NAME     = "upgrade.zip";
    // SDK升级标记文件
    private static final String     UPGRADE_MARK_FILE      = "upgrade.rdy";

    /*
     * (non-Javadoc)
     *
     * @see com.taobao.tae.sdk.platform.core.upgrade.UpgradeManager#checkVersion()
     */
    @Override
    public CheckVersion checkVersion() {
        // Returned as-is when no check URL is configured, so every field stays null and isVaild
        // reports false.
        CheckVersion checkVersion = new CheckVersion();
        if (StringUtils.isBlank(getCheckURL())) {
            return checkVersion;
        }
        HttpClient client = new HttpClient();
        GetMethod get = new GetMethod(getCheckURL());
        Properties properties = new Properties();
        try {
            // A non-200 status or an IOException leaves properties empty, so the version and
            // download URL come back null instead of an exception being thrown.
            int status = client.executeMethod(get);
            if (200 == status) {
                InputStream returnData = get.getResponseBodyAsStream();
                properties.load(returnData);
            }
        } catch (IOException e) {
            log.error("checkVersion error!", e);
        } finally {
            // Runs on every path, including errors, so the HTTP connection is always released.
            get.releaseConnection();
        }
        Object version = properties.get(VERSION);
        Object downloadURL = properties.get(DOWNLOAD_URL);
        Object changeLog = properties.get(CHANGE_LOG);
        // The current version is filled in even when the remote check failed.
        checkVersion.setCurrentVerison(getCurrentVerison());
        checkVersion.setVersion(version == null ? null : version.toString());
        checkVersion.setDownloadURL(downloadURL == null ? null : downloadURL.toString());
        checkVersion.setChangeLog(changeLog == null ? null : changeLog.toString());
        return checkVersion;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.taobao.tae.sdk.platform.core.upgrade.UpgradeManager#downloadUpgradePackage
     * (java.lang.String)
     */
    @Override
    public DownLoadResult downloadUpgradePackage(@Nonnull final String downloadURL) {
        File upgradeFile = null;
        try {
            // The temp folder is cleared and recreated before the URL is validated, so even a
            // rejected URL removes earlier downloads, unzipped files and the marker.
            upgradeFile = createUpgradeFile();
        } catch (Exception e) {
            log.error("downloadUpgradePackage error!",e);
            return new DownLoadResult(false);
        }

        // Only URLs that start with "http" are accepted, which admits both http and https.
        if(upgradeFile==null||StringUtils.isBlank(downloadURL)||!downloadURL.startsWith("http")){
            return new DownLoadResult(false);
        }
        HttpClient client = new HttpClient();
        GetMethod get = new GetMethod(downloadURL);
        FileOutputStream output = null;
        try {
            int status = client.executeMethod(get);
            if (200 == status) {
                // The file is created only after a 200 reply; on any other status the freshly
                // emptied temp folder stays empty and a failed result is returned.
                output = new FileOutputStream(upgradeFile);
                InputStream instream = get.getResponseBodyAsStream();
                downFile(output, instream);
                // Returning here still runs the finally block, which closes the output stream and
                // releases the connection.
                return new DownLoadResult(true,upgradeFile);
            }
        } catch (IOException e) {
            log.error("downloadUpgradePackage error!",e);
        }finally {
            if (output != null){
                try {
                    output.close();
                } catch (IOException e) {
                    log.error("downloadUpgradePackage error!",e);
                }

            }
            get.releaseConnection();
        }
        return new DownLoadResult(false);
    }

    /**
     * 解压升级包
     *
     * @param upgradeFile
     * @param callBack
     * @return
     */
    @Override
    public boolean unZipUpgradePackage(@Nonnull final File upgradeFile,@Nullable UnZipCallBack callBack) {
        // The callback is invoked once, with the package file, before extraction; if it returns
        // false nothing is unzipped and the method reports failure. A null callback skips this
        // check.
        if(unZipCallBack(upgradeFile, callBack)){
            return false;
        }
        if(!upgradeFile.exists()||!upgradeFile.isFile()){
            return false;
        }
        try {
            // Extracts into SDK home/upgrade_temp/upgrade_unziped, next to the downloaded zip, so
            // the next download deletes this output too.
            FileUtil.unZip(upgradeFile, SDKConstants.SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR
                    + DOWNLOAD_TEMP_DIR+ SystemUtils.FILE_SEPARATOR+ UNZIP_TEMP_DIR);
            return true;
        } catch (IOException e) {
            log.error("unZipUpgradePackage error!", e);
            return false;
        }
    }

    /**
     * True only when a callback exists and returns false, asking to stop.
     */
    private boolean unZipCallBack(File upgradeFile, UnZipCallBack callBack) {
        return callBack != null && !callBack.callBack(upgradeFile);
    }

    /**
     * 升级包提取成功
     * @return
     */
    @Override
    public boolean markSuccess() {
        File markFile = new File(SDKConstants.SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR
                + DOWNLOAD_TEMP_DIR+ SystemUtils.FILE_SEPARATOR+ UPGRADE_MARK_FILE);
        // Any existing marker is deleted first so that createNewFile can succeed; if the delete
        // fails the method returns false.
        if(markFile.exists()&&!FileUtil.delFileOrDirectory(markFile)){
            return false;
        }
        try {
            // Recreates the temp folder in case no download has run, because createNewFile fails
            // when the parent directory is missing.
            FileUtil.createDir(markFile.getParentFile());
            return markFile.createNewFile();
        } catch (IOException e) {
            log.error("markSuccess error!", e);
        }
        return false;
    }


    /**
     * Copies the stream into the file in 2048-byte chunks until read returns -1; neither stream is
     * closed here.
     */
    private void downFile(FileOutputStream output, InputStream instream) throws IOException {
        byte[] tmp = new byte[1024 * 2];
        int l = 0;
        while ((l = instream.read(tmp)) != -1) {
            output.write(tmp, 0, l);
        }
    }

    private File createUpgradeFile() throws Exception {
        File tempDir = new File(SDKConstants.SDK_HOME_PATH + SystemUtils.FILE_SEPARATOR
                + DOWNLOAD_TEMP_DIR);
        // Removes the whole previous temp tree; a failed delete or mkdirs throws, and
        // downloadUpgradePackage turns that into a failed result.
        if(tempDir.exists()&&!FileUtil.delFileOrDirectory(tempDir)){
            throw new Exception("del temp failed");
        }
        if(!tempDir.mkdirs()){
            throw new Exception("mkdir temp failed");
        }
        // Only builds the path; the file itself is created later, when the output stream opens.
        File upgradeFile = new File(tempDir.getCanonicalPath() + SystemUtils.FILE_SEPARATOR
                + DOWNLOAD_TEMP_NAME);
        return upgradeFile;
    }

    /**
     * Setter method for property <tt>checkURL</tt>.
     *
     * @param checkURL value to be assigned to property checkURL
     */
    public void setCheckURL(String checkURL) {
        this.checkURL = checkURL;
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
     * Getter method for property <tt>checkURL</tt>.
     *
     * @return property value of checkURL
     */
    public String getCheckURL() {
        // Falls back to the properties file entry when blank; a non-blank result is cached, but an
        // empty one stays blank, so the lookup repeats on the next call.
        if(StringUtils.isBlank(checkURL)){
            checkURL = property != null ? property.getProperty(SDK_CHECK_URL, "") : "";
        }
        return checkURL;
    }

    /**
     * Getter method for property <tt>currentVerison</tt>.
     *
     * @return property value of currentVerison
     */
    public String getCurrentVerison() {
        // Same lazy fallback as getCheckURL, using the current-version key.
        if(StringUtils.isBlank(currentVerison)){
            currentVerison = property != null ? property.getProperty(SDK_CURRENT_VERSION, "") : "";
        }
        return currentVerison;
    }

    private Properties loadProperties(String propertyFileName) {

        // The name is resolved against the classpath root through the class loader; a missing
        // resource yields an empty Properties object rather than null.
        InputStream inputStream = UpgradeManagerImpl.class.getClassLoader().getResourceAsStream(propertyFileName);
        Properties propertyies = new Properties();
        if (inputStream == null) {
            log.error("Failed to load properties file:" + propertyFileName);
            return propertyies;
        }
        try {
            propertyies.load(inputStream);
        } catch (IOException e) {
            log.error("Failed to load properties file:" + propertyFileName, e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                log.error("Failed to close properties file:" + propertyFileName, e);
            }
        }
        return propertyies;
    }

    /**
     * Setter method for property <tt>propertyFileName</tt>.
     *
     * @param propertyFileName value to be assigned to property propertyFileName
     */
    public void setPropertyFileName(String propertyFileName) {
        // Replaces any earlier properties, but values already cached in checkURL or currentVerison
        // are kept, because the getters read the file only while those fields are blank.
        this.property = this.loadProperties(propertyFileName);
    }
}
