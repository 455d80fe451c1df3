/*
 * Holds domain settings in static fields. The instance setters write shared values that every
 * static getter then reads, so the settings must be made before any URL is built from them.
 */
package com.taobao.tae.openservice;

public class OpenServiceInit {

	public static String taobaoDomain;
	public static String tmallDomain;
	public static String imgCdnDomain;
	public static String avatarDomain;
	public static String assetsServer;

	public void setTaobaoDomain(String taobaoDomain) {
		OpenServiceInit.taobaoDomain = taobaoDomain;
	}

	public void setTmallDomain(String tmallDomain) {
		OpenServiceInit.tmallDomain = tmallDomain;
	}

	public void setImgCdnDomain(String imgCdnDomain) {
		OpenServiceInit.imgCdnDomain = imgCdnDomain;
	}

	public static String getTaobaoDomain() {
		return taobaoDomain;
	}

	public static String getTmallDomain() {
		return tmallDomain;
	}

	public static String getFullImgCdnDomain() {
		return "http://img." + imgCdnDomain;
	}

	public static String getAvatarDomain() {
		return avatarDomain;
	}
	
	public static String getFullAvatarDomain(){
	    return "http://"+avatarDomain;
	}

	public void setAvatarDomain(String avatarDomain) {
		OpenServiceInit.avatarDomain = avatarDomain;
	}

	public static String getAssetsServer() {
		return assetsServer;
	}

	public void setAssetsServer(String assetsServer) {
		OpenServiceInit.assetsServer = assetsServer;
	}

}
