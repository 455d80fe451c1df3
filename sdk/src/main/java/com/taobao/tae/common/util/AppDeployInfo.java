/*
 * Holds one application's deployment record and converts it to and from a comma-separated line.
 * The constructor gets uniqueAppName from DataId using appName and version, then builds the deploy
 * directory name from it. parse fills missing trailing fields with defaults, and getDeployInfo
 * writes the fields back in the order parse reads them. Equality compares uniqueAppName, src and
 * command only, while hashCode uses uniqueAppName alone, so equal records always share a hash.
 */
package com.taobao.tae.common.util;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppDeployInfo {
	private static Log log = LogFactory.getLog(AppDeployInfo.class);
	public final String appName;
	public final String version;
	public final String src;
	public final String md5;
	public final String command;
	public final String uniqueAppName;
	public final String appType;
	public final String deployDirName;
	public final Long   createTime;

	public AppDeployInfo(String appName, String version, String src, String md5, String command, String appType, Long createTime) {
		this.appName   = appName;
		this.version   = version;
		this.src       = src;
		this.md5       = md5;
		this.command   = command;
		this.uniqueAppName = DataId.getUniqueAppName(appName, version);
		this.appType    = appType;
		this.createTime = createTime;
		// Only javaweb gets a .war suffix; any other type, including null, uses the unique name
		// unchanged.
		if ( AppType.javaweb.name().equals(appType) ){
			this.deployDirName = uniqueAppName + ".war";
		}else{
			this.deployDirName = uniqueAppName;
		}
	}

	// Format: appName,version,src,command,md5,appType,createTime (trailing fields optional)
	public static AppDeployInfo parse(String appDeployInfoStr) {
		try {
			String[] parts = appDeployInfoStr.split(",");
			String appName = parts[0].trim();
			String version = (parts.length > 1) ? parts[1].trim() : "";
			String src = (parts.length > 2) ? parts[2].trim() : null;
			String command = (parts.length > 3) ? parts[3].trim() : null;
			String md5 = (parts.length > 4) ? parts[4].trim() : null;
			// A line with five or fewer fields is treated as php. A line without a seventh field
			// gets the current time, so parsing the same short line twice can give different
			// createTime values.
			String appType = (parts.length > 5) ? parts[5].trim() : "php";
			// A non-numeric createTime throws inside the try, as a null input does, and parse then
			// logs the error and returns null.
			long createTime = (parts.length > 6) ? Long.valueOf(parts[6].trim()) : new Date().getTime();
			return new AppDeployInfo(appName, version, src, md5, command, appType, createTime);
		} catch (Exception e) {
			log.error("parse failed:" + appDeployInfoStr, e);
		}
		return null;
	}

	public boolean requirRedeploy() {
		return "redeploy".equals(command);
	}

	/**
	 * Fields follow parse's order, not the constructor's, so md5 comes after command here; null
	 * fields are written as the text null.
	 */
	public String getDeployInfo() {
		return new StringBuilder(this.appName).append(",").append(this.version).append(",")
				.append(this.src).append(",").append(this.command).append(",").append(this.md5)
				.append(",").append(this.appType).append(",").append(this.createTime).toString();
	}

	public String toString() {
		return new StringBuilder(this.uniqueAppName).append("{").append("src:").append(this.src)
				.append(",appType:").append(this.appType).append(",md5:").append(this.md5)
				.append(",command:").append(this.command).append(",createTime:").append(createTime)
				.append("}").toString();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof AppDeployInfo))
			return false;
		AppDeployInfo info = (AppDeployInfo) obj;
		if (objEquals(this.uniqueAppName, info.uniqueAppName)
				&& objEquals(this.src, info.src)
				&& objEquals(this.command, info.command)
		)
			return true;
		else
			return false;
	}

	private static boolean objEquals(Object o1, Object o2) {
		if ((o1 == null) && (o2 == null)){
			return true;
		}
		if ((o1 != null) && o1.equals(o2)){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.uniqueAppName.hashCode();
	}
}
