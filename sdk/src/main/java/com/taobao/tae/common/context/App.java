/*
 * Holds an application's identity, status, typing and runtime attachments, filled in through
 * setters, most of which return this for chaining. The numeric use and product types are kept
 * twice: as the transient AppUseType and AppProductType enums and as the serialized UseType and
 * ProductType objects. Each setter of a pair updates its partner from the shared number. The
 * unique name is derived lazily from name and version through DataId, and build goes the other
 * way, splitting such a name into its parts.
 */
package com.taobao.tae.common.context;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class App implements Serializable {

	private static final long serialVersionUID = 1L;
	private int appId;
	private String appName;

	private String appVersion;
	private String uniqueAppName;
	private Long appVersionId;
	private String appTitle;
	private String appkey;
	private Integer appStatus;
	private Integer appGlobalStatus;
	private AppCodeType appCodeType;
	/**
	 * Transient, so it is null after deserialization, while useType, which is serialized, still
	 * carries the same number.
	 */
	private transient AppUseType appUseType;
	private UseType useType;
	private transient AppProductType appProductType;
	private ProductType productType;
	private Long appDeveloperId;

	private Map<String, String> appFeatures;
	private Map<String, Object> appProperties;
	
	private long cachedTime;

	private Log appLog;

	private String deployDir;

	/** The encoding of the app's files. */
	private String fileEncoding;

	/**
	 * Returns null for a blank name. Otherwise DataId.fromUniqueAppName splits off a numeric
	 * version: "shop-2" gives name "shop" and version "2", while "shop-beta" stays whole with a
	 * null version.
	 */
	public static App build(String uniqueAppName) {
		if (StringUtils.isBlank(uniqueAppName)) {
			return null;
		}
		App app = new App();
		String[] uan = DataId.fromUniqueAppName(uniqueAppName);
		app.setAppName(uan[0]);
		app.setAppVersion(uan[1]);
		return app;
	}

	/**
	 * Copies only the fields set below, and useType follows appUseType through its setter;
	 * features, properties, log, deploy directory, cache time, global status and product type stay
	 * unset on the copy.
	 */
	public App copy4remote() {
		App remoteapp = new App();
		remoteapp.setAppId(getAppId());
		remoteapp.setAppName(getAppName());
		remoteapp.setAppVersion(getAppVersion());
		remoteapp.setAppVersionId(getAppVersionId());
		remoteapp.setAppDeveloperId(getAppDeveloperId());
		remoteapp.setAppCodeType(getAppCodeType());
		remoteapp.setAppUseType(getAppUseType());
		remoteapp.setAppStatus(getAppStatus());
		remoteapp.setAppkey(getAppkey());
		remoteapp.setAppTitle(getAppTitle());
		return remoteapp;
	}

	@Override
	public String toString() {
		return new StringBuilder(this.getClass().getSimpleName()).append("{appId:").append(appId)
				.append(",appName:").append(appName)
				.append(",appVersion:").append(appVersion)
				.append(",appVersionId:").append(appVersionId)
				.append(",appStatus:").append(appStatus)
				.append(",appCodeType:").append(appCodeType)
				.append(",appUseType:").append(appUseType)
				.append(",appDeveloperId:").append(appDeveloperId)
				.append("}").toString();
	}

	/**
	 * Computed from appName and appVersion on the first call and then cached, so later changes to
	 * either are not reflected; e.g. "Shop" and "2" give "shop-2".
	 */
	public String getUniqueAppName() {
		if (uniqueAppName==null) {
			uniqueAppName = DataId.getUniqueAppName(appName, appVersion);
		}
		return uniqueAppName;
	}

	public AppUseType getAppUseType() {
		return appUseType;
	}

	/**
	 * A null argument clears only appUseType and leaves useType as it was.
	 */
	public App setAppUseType(AppUseType appUseType) {
		this.appUseType = appUseType;
		if (appUseType != null) {
			useType = UseType.valueOf(appUseType.value());
		}
		return this;
	}

	public AppProductType getAppProductType() {
		return appProductType;
	}

	public App setAppProductType(AppProductType appProductType) {
		this.appProductType = appProductType;
		if (appProductType != null) {
			productType = ProductType.valueOf(appProductType.value());
		}
		return this;
	}
	
	public UseType getUseType() {
		return useType;
	}

	/**
	 * The matching AppUseType is looked up by number, and AppUseType.valueof yields null for a
	 * number it lacks. Any exception, such as one from a null useType, is swallowed, which leaves
	 * appUseType unchanged.
	 */
	public void setUseType(UseType useType) {
		this.useType = useType;
		try {
			this.appUseType = AppUseType.valueof(useType.value);
		} catch (Exception e) {
		}
	}

	public ProductType getProductType() {
		return productType;
	}

	/**
	 * Mirrors setUseType: appProductType follows the number of productType, and a failed lookup
	 * leaves it unchanged.
	 */
	public void setProductType(ProductType productType) {
		this.productType = productType;
		try {
			this.appProductType = AppProductType.valueof(productType.value);
		} catch (Exception e) {
		}
	}

	public int getAppId() {
		return appId;
	}

	public App setAppId(int appId) {
		this.appId = appId;
		return this;
	}

	public String getAppName() {
		return appName;
	}

	public App setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public App setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public Long getAppVersionId() {
		return appVersionId;
	}

	public App setAppVersionId(Long appVersionId) {
		this.appVersionId = appVersionId;
		return this;
	}

	public Integer getAppStatus() {
		return appStatus;
	}

	public App setAppStatus(Integer appStatus) {
		this.appStatus = appStatus;
		return this;
	}

	public Integer getAppGlobalStatus() {
		return appGlobalStatus;
	}

	public void setAppGlobalStatus(Integer appGlobalStatus) {
		this.appGlobalStatus = appGlobalStatus;
	}

	public Long getAppDeveloperId() {
		return appDeveloperId;
	}

	public App setAppDeveloperId(Long appDeveloperId) {
		this.appDeveloperId = appDeveloperId;
		return this;
	}

	public AppCodeType getAppCodeType() {
		return appCodeType;
	}

	public App setAppCodeType(AppCodeType appCodeType) {
		this.appCodeType = appCodeType;
		return this;
	}

	public Map<String, String> getAppFeatures() {
		return appFeatures;
	}

	public App setAppFeatures(Map<String, String> appFeatures) {
		this.appFeatures = appFeatures;
		return this;
	}

	public long getCachedTime() {
		return cachedTime;
	}

	public App setCachedTime(long cachedTime) {
		this.cachedTime = cachedTime;
		return this;
	}

	public Log getAppLog() {
		return appLog;
	}

	public App setAppLog(Log appLog) {
		this.appLog = appLog;
		return this;
	}

	public String getDeployDir() {
		return deployDir;
	}

	public App setDeployDir(String deployDir) {
		this.deployDir = deployDir;
		return this;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public Map<String, Object> getAppProperties() {
		return appProperties;
	}

	public void setAppProperties(Map<String, Object> appProperties) {
		this.appProperties = appProperties;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}
}
