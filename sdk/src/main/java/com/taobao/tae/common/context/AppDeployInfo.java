/*
 * Describes one deployment request as an immutable record that is read from and written to a
 * comma-separated line. The constructor normalizes the code type and derives the lowercase unique
 * name and the deployment directory. parse fills missing trailing fields with defaults, and
 * getDeployInfo writes the fields back in the order parse reads them. Equality covers the unique
 * name, source, command and creation time.
 */
package com.taobao.tae.common.context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppDeployInfo {
	private static Log log = LogFactory.getLog(AppDeployInfo.class);

	private static SimpleDateFormat DF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public final String appName;
	public final String version;
	public final String src;
	public final String md5;
	public final String command;
	public final String uniqueAppName; // lowercase
	public final String appCodeType;
	public final String deployDirName;
	public final Long createTime;

	public AppDeployInfo(String appName, String version, String src,
			String md5, String command, String appCodeType, Long createTime) {
		this.appName = appName;
		this.version = version;
		this.src = src;
		this.md5 = md5;
		this.command = command;
		this.uniqueAppName = DataId.getUniqueAppName(appName, version);
		// A blank type defaults to php. An unknown name makes AppCodeType.valueOf throw
		// IllegalArgumentException, which parse turns into a null result.
		this.appCodeType = StringUtils.isBlank(appCodeType) ? AppCodeType.php
				.name() : AppCodeType.valueOf(appCodeType).name();
		this.createTime = createTime;

		// javaweb apps deploy into a .war directory: "Shop", "2", "javaweb" gives "shop-2.war".
		if (AppCodeType.javaweb.name().equals(appCodeType)) {
			deployDirName = uniqueAppName + ".war";
		} else {
			deployDirName = uniqueAppName;
		}
	}

	/**
	 * @param appDeployInfoStr appName,version,src,command,md5,appCodeType,createTime
	 * @return null if failed
	 */
	public static AppDeployInfo parse(String appDeployInfoStr) {
		// The field order in the text differs from the constructor's, with command before md5.
		// "shop,2,SVN:x,redeploy" gives a null md5, type php and the current time. Any failure,
		// including a null string or a bad time, is logged and null is returned.
		try {
			String[] str = appDeployInfoStr.split(",");
			String appName = str[0].trim();
			String version = str.length > 1 ? str[1].trim() : "";
			String src = str.length > 2 ? str[2].trim() : null;
			String command = str.length > 3 ? str[3].trim() : null;
			String md5 = str.length > 4 ? str[4].trim() : null;
			String appType = str.length > 5 ? str[5].trim() : "php";
			long createTime = (str.length > 6 ? Long
					.valueOf(str[6].trim()) : new Date().getTime());

			return new AppDeployInfo(appName, version, src, md5, command,
					appType, createTime);
		} catch (Exception e) {
			log.error("parse failed:" + appDeployInfoStr, e);
		}
		return null;
	}
	
	
	/**
	 * A null, blank or "null" source means Local. Otherwise the text before the first colon is
	 * compared case-sensitively, so "GIT:x" gives GIT and "git:x" gives TFS.
	 */
	public static AppScmType parseScmType(String src){
		if (src!=null && src.trim().length()!=0 
				&& !src.equalsIgnoreCase("null")) {
			
			String[] splits = src.split("\\:");
			if(splits[0].equals(AppScmType.SVN.name())){
				return AppScmType.SVN;
			}
			
			if(splits[0].equals(AppScmType.GIT.name())){
				return AppScmType.GIT;
			}
			
			return AppScmType.TFS;
		}
		return AppScmType.Local;
	}

	public boolean requirRedeploy() {
		return "redeploy".equals(command);
	}

	public String getDeployInfo() {
		return new StringBuilder(appName).append(",").append(version)
				.append(",").append(src).append(",").append(command)
				.append(",").append(md5).append(",").append(appCodeType)
				.append(",").append(createTime).toString();
	}
	
	/**
	 * Formats the time with a clone of the shared SimpleDateFormat, because one instance must not
	 * be used by several threads at once.
	 */
	public String toString() {
		return new StringBuilder(uniqueAppName).append("{src:").append(src)
				.append(",appType:").append(appCodeType).append(",md5:")
				.append(md5).append(",command:").append(command)
				.append(",createTime:").append(((SimpleDateFormat) DF.clone()).format(new Date(createTime))).append("}")
				.toString();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof AppDeployInfo))
			return false;
		AppDeployInfo info = (AppDeployInfo) obj;
		if (objEquals(uniqueAppName, info.uniqueAppName)
				&& objEquals(src, info.src)
				&& objEquals(command, info.command)
				&& objEquals(createTime, info.createTime)) {
			return true;
		}
		return false;
	}

	private static boolean objEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null)
			return true;
		return (o1 != null && o1.equals(o2));
	}

	/**
	 * Hashes only uniqueAppName, which equals also compares, so equal objects share a hash.
	 */
	public int hashCode() {
		return uniqueAppName.hashCode();
	}
}
