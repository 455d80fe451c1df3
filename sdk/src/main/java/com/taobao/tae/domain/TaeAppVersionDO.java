/*
 * Holds one application version record: identity, source location and checksum, several status
 * fields, and an appConfig text that doubles as key/value settings. The keyed accessors
 * getAppConfig(key), putAppConfig and removeAppConfig lock the instance, parse appConfig into a
 * cached Properties on first use, and after an edit write the whole set back into appConfig.
 * setAppConfig only swaps the text and drops the cache, so parsing waits for the next keyed
 * access. getUniqueAppName and toString derive strings from the current field values.
 */
package com.taobao.tae.domain;

import com.taobao.tae.common.util.DataId;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

public class TaeAppVersionDO implements Serializable {

    private static final long serialVersionUID = -4722397687447786697L;

    private Long id;
    private Integer appId;
    private String appName;
    /**
     * appVersion
     */
    private String version;
    private Long developerId;
    private String src;
    private Integer srcType;
    private String md5;
    private String lang;

    private Integer env;
    private Integer step;
    private Boolean started;
    private Integer status;
    private Integer result;
    private String reason;
    private Boolean lock;
    private Boolean scaned;
    private Boolean scanpass;
    private String operator;

    private String appConfig;
    // appConfig的properties
    private Properties appConfigProperties;
    private String changeList;
    private Date gmtCreated;
    private Date gmtModified;
    private Integer instances;
    private Integer usings;
    private Integer relations;

    /**
     * Computed from the current appName and version on every call, so it follows later setter
     * changes; nothing is cached.
     */
    public String getUniqueAppName() {
        return DataId.getUniqueAppName(getAppName(), getVersion());
    }

    /**
     * Prints only appName, version, src and md5; appConfig and the status fields are left out.
     */
    @Override
    public String toString() {
        return new StringBuilder("TaeAppVersionDO [appName=").append(appName).append(", version=")
                .append(version).append(", src=").append(src).append(", md5=").append(md5)
                .append("]").toString();
    }

    /**
     * Holds the instance lock while loading and reading, so it cannot see a half-finished put or
     * remove on the same object. Returns null for an absent key or a null appConfig.
     */
    public synchronized String getAppConfig(String key) {
        loadAppConfigProperties();
        return appConfigProperties.getProperty(key);

    }

    /**
     * Overwrites any earlier value, then reserializes all entries into appConfig, so
     * getAppConfig() afterwards returns store output with a "#save" header rather than the text
     * last set. A null key or value throws NullPointerException before appConfig is touched.
     */
    public synchronized void putAppConfig(String key, String value) {
        loadAppConfigProperties();
        appConfigProperties.put(key, value);
        appConfig = storeAppConfigProperties();

    }

    /**
     * Removing an absent key still rewrites appConfig in store format.
     */
    public synchronized void removeAppConfig(String key) {

        loadAppConfigProperties();

        appConfigProperties.remove(key);

        appConfig = storeAppConfigProperties();

    }

    /**
     * Callers hold the lock. Parsing happens only while the cache is null or empty; setAppConfig
     * clears the cache so that the next access parses the new text.
     */
    private void loadAppConfigProperties() {
        // Example: appConfig "mode=debug" with a null cache parses to {mode=debug}, and later
        // calls skip the parse.
        if (appConfigProperties == null || appConfigProperties.isEmpty()) {
            if (appConfigProperties == null) {
                appConfigProperties = new Properties();
            }
            if (appConfig != null) {
                try {
                    appConfigProperties.load(new StringReader(appConfig));
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Public and without a lock of its own; the edit methods call it while holding theirs. Returns
     * "" when the cache was never created, otherwise a "#save" comment, a timestamp comment and
     * one line per entry.
     */
    public String storeAppConfigProperties() {
        if (appConfigProperties == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        try {
            appConfigProperties.store(writer, "save");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Long getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(Long developerId) {
        this.developerId = developerId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangeList() {
        return changeList;
    }

    public void setChangeList(String changeList) {
        this.changeList = changeList;
    }

    /**
     * Raw text; after a put or remove this is the reserialized form, not the string last passed to
     * setAppConfig.
     */
    public String getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(String appConfig) {
        this.appConfig = appConfig;
        // No parsing happens here; the next keyed call parses this text, and a null text then
        // yields an empty Properties.
        this.appConfigProperties = null;
    }

    public Date getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Date gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Integer getEnv() {
        return env;
    }

    public void setEnv(Integer env) {
        this.env = env;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public Boolean getStarted() {
        return started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Integer getSrcType() {
        return srcType;
    }

    public void setSrcType(Integer srcType) {
        this.srcType = srcType;
    }

    public Integer getInstances() {
        return instances;
    }

    public void setInstances(Integer instances) {
        this.instances = instances;
    }

    public Integer getUsings() {
        return usings;
    }

    public void setUsings(Integer usings) {
        this.usings = usings;
    }

    public Integer getRelations() {
        return relations;
    }

    public void setRelations(Integer relations) {
        this.relations = relations;
    }

    public Boolean getScanpass() {
        return scanpass;
    }

    public void setScanpass(Boolean scanpass) {
        this.scanpass = scanpass;
    }

    public Boolean getScaned() {
        return scaned;
    }

    public void setScaned(Boolean scaned) {
        this.scaned = scaned;
    }

}
