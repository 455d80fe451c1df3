/*
 * Holds a module's extended settings as plain bean properties, plus a key-value view over the
 * config string. config is java.util.Properties text, parsed lazily into configProperties on the
 * first keyed read or write. addConfig and removeConfig edit the parsed map and then rewrite
 * config from it, and setConfig drops the map so the next keyed call reparses. Other fields, such
 * as the comma-separated width, page and area lists, are kept as raw strings and are not parsed
 * here.
 */
package com.taobao.tae.domain;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

/**
 * 模块扩展信息DO
 */
public class TaeModExtInfoDO implements Serializable {

	/**
	 * Fixed serialization id; the non-transient configProperties cache is serialized together with
	 * the config string.
	 */
	private static final long serialVersionUID = -4079714184992851540L;
	
	private Integer id;
    /**
     * Properties-format text; it is the source of configProperties and is overwritten by addConfig
     * and removeConfig.
     */
    private String config;
    private Integer price;
    private Integer serviceId;
    private String width_list; //用逗号分隔的具体的宽度值
    private Integer moveAble;
    private Integer editAble;
    private Date gmtCreated;
    private Date gmtModified;
    private Integer status;
    private Integer isPublic;
    private String whiteList;
    private String frontEndAppKey;
    private String backEndAppKey;
    private String supportPages; //用逗号分隔的页面
    private String supportAreas; //用逗号分隔的模块区域
    private Integer addAble;
    private Integer deleteAble;
    private Long categoryId;
    private String categoryName;
    private Integer type;  //模块类型
    private String chargeCode; //收费项唯一标识

    /**
     * Lazily built cache of config; it is null until the first keyed access and again after
     * setConfig.
     */
    private Properties configProperties;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public String getConfig() {
        return config;
    }
    /**
     * Assigns the string and drops the cache, so the next read parses the new text.
     */
    public void setConfig(String config) {
        this.config = config;
        this.configProperties = null;
    }
    public Integer getPrice() {
        return price;
    }
    public void setPrice(Integer price) {
        this.price = price;
    }
    public Integer getServiceId() {
        return serviceId;
    }
    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }
    public String getWidth_list() {
        return width_list;
    }
    public void setWidth_list(String width_list) {
        this.width_list = width_list;
    }
    public Integer getMoveAble() {
        return moveAble;
    }
    public void setMoveAble(Integer moveAble) {
        this.moveAble = moveAble;
    }
    public Integer getEditAble() {
        return editAble;
    }
    public void setEditAble(Integer editAble) {
        this.editAble = editAble;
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
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    /**
     * Named getPublic/setPublic, so bean-style tools see a property called public rather than
     * isPublic.
     */
    public Integer getPublic() {
        return isPublic;
    }
    public void setPublic(Integer aPublic) {
        isPublic = aPublic;
    }
    public String getWhiteList() {
        return whiteList;
    }
    public void setWhiteList(String whiteList) {
        this.whiteList = whiteList;
    }
    public String getFrontEndAppKey() {
        return frontEndAppKey;
    }
    public void setFrontEndAppKey(String frontEndAppKey) {
        this.frontEndAppKey = frontEndAppKey;
    }
    public String getBackEndAppKey() {
        return backEndAppKey;
    }
    public void setBackEndAppKey(String backEndAppKey) {
        this.backEndAppKey = backEndAppKey;
    }
    public String getSupportPages() {
        return supportPages;
    }
    public void setSupportPages(String supportPages) {
        this.supportPages = supportPages;
    }
    public String getSupportAreas() {
        return supportAreas;
    }
    public void setSupportAreas(String supportAreas) {
        this.supportAreas = supportAreas;
    }
    public Integer getAddAble() {
        return addAble;
    }
    public void setAddAble(Integer addAble) {
        this.addAble = addAble;
    }
    public Integer getDeleteAble() {
        return deleteAble;
    }
    public void setDeleteAble(Integer deleteAble) {
        this.deleteAble = deleteAble;
    }
    public Long getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public String getChargeCode() {
        return chargeCode;
    }
    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    /**
     * 获取组件配置信息中的某个key的值
     *
     * @param key
     * @return
     */
    public String getConfig(String key) {
        // Returns null when config is null or does not hold the key.
        loadProperties();
        return configProperties.getProperty(key);
    }

    /**
     * 获取组件配置信息的某个key，并提供默认值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public String getConfig(String key, String defaultValue) {
        loadProperties();
        return configProperties.getProperty(key, defaultValue);
    }

    /**
     * 在组件配置信息里增加一组 k-v
     *
     * @param key
     * @param value
     */
    public void addConfig(String key, String value) {
        loadProperties();
        // A null key or value fails with NullPointerException from the underlying Hashtable.
        if (configProperties.containsKey(key))
            configProperties.remove(key);
        configProperties.put(key, value);
        // The whole map is re-serialized, so comments and layout in the original config are
        // replaced by a "#save" header and a timestamp comment line.
        this.config = storeProperties();
    }

    /**
     * 从配置信息里删去某个key
     *
     * @param key
     */
    public void removeConfig(String key) {
        loadProperties();
        configProperties.remove(key);
        // config is rewritten even when the key was absent.
        this.config = storeProperties();
    }

    private String storeProperties() {
        // Both callers load first, so they never take this empty-string branch.
        if (configProperties == null)
            return "";
        StringWriter sw = new StringWriter();
        try {
            // StringWriter raises no IOException; the catch only meets the checked signature of
            // store.
            configProperties.store(sw, "save");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }

    private void loadProperties() {
        // An empty cache is reparsed on each call, so text without keys is read again every time;
        // since the map is empty beforehand, no stale entries mix with the new ones.
        if (configProperties == null || configProperties.isEmpty()) {
            if (this.configProperties == null)
                configProperties = new Properties();
            if (this.config != null) {
                try {
                    // Only IOException is caught; a malformed Unicode escape raises
                    // IllegalArgumentException to the caller.
                    configProperties.load(new StringReader(this.config));
                } catch (IOException e) {
                }
            }
        }
    }

    public Properties getConfigProperties() {
        // Returns the live map. Edits through it change keyed reads immediately but reach config
        // only at the next addConfig or removeConfig, and emptying it makes the next call reparse
        // the old config text.
        loadProperties();
        return this.configProperties;
    }
}
