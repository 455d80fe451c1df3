/*
 * Carries one module record as plain getter/setter properties, plus a config string that also
 * serves as key/value settings. The config text is parsed on demand into a cached Properties. The
 * keyed getConfig variants read from that cache, while addConfig and removeConfig edit the cache
 * and write the whole set back into config, so the text and the cache stay in step. setConfig
 * replaces the text and rebuilds the cache at once. No method here synchronizes, so concurrent
 * edits to one instance's config need locking by the caller.
 */
package com.taobao.tae.domain;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

public class ExtModInfoDO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private static final String UPP_SERV_CODE = "SVR_SUPPER_WP_DECO";
	
	private Integer id;
	private String name;
	private String title;
	private Integer cType;
	private String owner;
	private Byte official;
	private Long appVersionId;
	private String thumbnail;
	private Integer language;
	private String scriptCode;
	private String templateCode;
	private String editScript;
	private String editTemplate;
	private String version;
	private String cConfig;
	private String paramConfig;
	private Integer cacheMod;
	private String description;
	private String adminUrl;
	/**
	 * Primitive int, so it reads 0 until set, whereas the Integer fields read null.
	 */
	private int cStatus;
	private String defaultParams;
	private String cssUrl;
	private String scriptUrl;
	private Integer ownerType;
	private String config;
	private Integer price;
	private Integer serviceId;
	private String widthList;
	private Integer freeExpTag;
	private Integer editable;
	private Integer status;
	private String whiteList;
	private String frontendAppkey;
	private String backendAppkey;
	private String supportPages;
	private String supportAreas;
	private Integer addable;
	private Long categoryId;
	private Integer type;
	private String chargeCode;
	private Integer movable;
	private Integer deletable;
	private String siteCatIdList;
	private Integer publish;
	private Date gmtCreated;
	private Date gmtModified;
	/**
	 * Parsed form of config, filled lazily by loadProperties and kept matching config by
	 * setConfig, addConfig and removeConfig; null until first use.
	 */
	private Properties configProperties;

	public Integer getId() {
		return id;
	}
	

	public void setId(Integer id) {
		this.id = id;
	}

	public void setAppVersionId(Long appVersionId) {
		this.appVersionId = appVersionId;
	}

	public Long getAppVersionId() {
		return appVersionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getcType() {
		return cType;
	}

	public void setcType(Integer cType) {
		this.cType = cType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Byte getOfficial() {
		return official;
	}

	public void setOfficial(Byte official) {
		this.official = official;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Integer getLanguage() {
		return language;
	}

	public void setLanguage(Integer language) {
		this.language = language;
	}

	public String getScriptCode() {
		return scriptCode;
	}

	public void setScriptCode(String scriptCode) {
		this.scriptCode = scriptCode;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public String getEditScript() {
		return editScript;
	}

	public void setEditScript(String editScript) {
		this.editScript = editScript;
	}

	public int getcStatus() {
		return cStatus;
	}

	public void setcStatus(int cStatus) {
		this.cStatus = cStatus;
	}

	public String getEditTemplate() {
		return editTemplate;
	}

	public void setEditTemplate(String editTemplate) {
		this.editTemplate = editTemplate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getcConfig() {
		return cConfig;
	}

	public void setcConfig(String cConfig) {
		this.cConfig = cConfig;
	}

	public String getParamConfig() {
		return paramConfig;
	}

	public void setParamConfig(String paramConfig) {
		this.paramConfig = paramConfig;
	}

	public Integer getCacheMod() {
		return cacheMod;
	}

	public void setCacheMod(Integer cacheMod) {
		this.cacheMod = cacheMod;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAdminUrl() {
		return adminUrl;
	}

	public void setAdminUrl(String adminUrl) {
		this.adminUrl = adminUrl;
	}

	public String getDefaultParams() {
		return defaultParams;
	}

	public void setDefaultParams(String defaultParams) {
		this.defaultParams = defaultParams;
	}

	public String getCssUrl() {
		return cssUrl;
	}

	public void setCssUrl(String cssUrl) {
		this.cssUrl = cssUrl;
	}

	public String getScriptUrl() {
		return scriptUrl;
	}

	public void setScriptUrl(String scriptUrl) {
		this.scriptUrl = scriptUrl;
	}

	public Integer getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(Integer ownerType) {
		this.ownerType = ownerType;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		// The cache is dropped and reloaded from the newly assigned config, so the key-level
		// getters read from the new string.
		this.config = config;
		this.configProperties = null;
		// With a null config the reload leaves an empty Properties, which loadProperties treats as
		// not yet loaded and retries on the next access.
		this.loadProperties();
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

	public String getWidthList() {
		return widthList;
	}

	public void setWidthList(String widthList) {
		this.widthList = widthList;
	}

	public Integer getFreeExpTag() {
		return freeExpTag;
	}

	public void setFreeExpTag(Integer freeExpTag) {
		this.freeExpTag = freeExpTag;
	}

	public Integer getEditable() {
		return editable;
	}

	public void setEditable(Integer editable) {
		this.editable = editable;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(String whiteList) {
		this.whiteList = whiteList;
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

	public Integer getAddable() {
		return addable;
	}

	public void setAddable(Integer addable) {
		this.addable = addable;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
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

	public Integer getMovable() {
		return movable;
	}

	public void setMovable(Integer movable) {
		this.movable = movable;
	}

	public Integer getDeletable() {
		return deletable;
	}

	public void setDeletable(Integer deletable) {
		this.deletable = deletable;
	}

	public String getSiteCatIdList() {
		return siteCatIdList;
	}

	public void setSiteCatIdList(String siteCatIdList) {
		this.siteCatIdList = siteCatIdList;
	}

	public Integer getPublish() {
		return publish;
	}

	public void setPublish(Integer publish) {
		this.publish = publish;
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

	/**
	 * Loads the cache if needed, then looks the key up; returns null when the key is absent or
	 * config is null. For config "width=950", getConfig("width") gives "950".
	 */
	public String getConfig(String key) {
		this.loadProperties();
		return this.configProperties.getProperty(key);
	}

	/**
	 * The default stands in only for a missing key; a key present with an empty value returns the
	 * empty string, not the default.
	 */
	public String getConfig(String key, String defaultValue) {
		this.loadProperties();
		return this.configProperties.getProperty(key, defaultValue);
	}

	public String getFrontendAppkey() {
		return frontendAppkey;
	}

	public void setFrontendAppkey(String frontendAppkey) {
		this.frontendAppkey = frontendAppkey;
	}

	public String getBackendAppkey() {
		return backendAppkey;
	}

	public void setBackendAppkey(String backendAppkey) {
		this.backendAppkey = backendAppkey;
	}

	/**
	 * Replaces any earlier value for the key, then serializes every entry back into config, so
	 * getConfig() afterwards returns the rewritten text, without the original comments or key
	 * order. Properties rejects a null key or value with NullPointerException, and config is then
	 * left unchanged.
	 */
	public void addConfig(String key, String value) {
		this.loadProperties();
		if (this.configProperties.containsKey(key)) {
			this.configProperties.remove(key);
		}
		this.configProperties.put(key, value);
		this.config = this.storeProperties();
	}

	/**
	 * Removing an absent key changes no entry but still rewrites config; even a null config
	 * becomes text holding only the header comment lines.
	 */
	public void removeConfig(String key) {
		this.loadProperties();
		this.configProperties.remove(key);
		this.config = this.storeProperties();
	}

	/**
	 * Serializes the cache in Properties text form: a "#save" comment line, a timestamp comment
	 * line, then one escaped key=value line per entry. Returns "" only when the cache was never
	 * created.
	 */
	private String storeProperties() {
		if (this.configProperties == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		try {
			this.configProperties.store(writer, "save");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Parses config only while the cache is null or empty, so a filled cache is reused. Example:
	 * config "a=1\nb=2" fills the cache with a and b on the first call, and the second call
	 * returns at once. An empty cache is reparsed each time, which matches the text because add
	 * and remove keep config in step with the cache.
	 */
	private void loadProperties() {
		if (this.configProperties == null || this.configProperties.isEmpty()) {
			if (this.configProperties == null) {
				this.configProperties = new Properties();
			}
			if (this.config != null) {
				try {
					// An IOException from load is ignored, leaving whatever keys were read before
					// it in the cache.
					this.configProperties.load(new StringReader(this.config));
				} catch (IOException e) {
				}
			}
		}
	}

}
