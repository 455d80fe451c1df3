/*
 * Fixed string names for attributes, context keys and two host domains, holding only literal
 * values. The value stored under the unique app name key has the form that DataId.getUniqueAppName
 * builds, lower-cased.
 */
package com.taobao.tae.common.util;

public class Constant {

	public static final String ATTRIBUTE_LOGIN = "login";
	
	public static final String ATTRIBUTE_USER_ID = "userID";
	
	public static final String ATTRIBUTE_USER_ID_NUM = "userIDNum";
	
	/**
	 * 旺旺账号
	 */
	public static final String ATTRIBUTE_NICK = "_nk_";
	
	/**
	 * 存放session Id的键
	 */
	public static final String ATTRIBUTE_SESSION_ID = "sessionID";
	/**
	 * 当前应用的“唯一名字”，格式是appName-appVersion。
	 */
	public static final String KEY_uniqueAppName = "_UniqueAppName";
	
	public final static String KEY_scriptPath = "_ScriptPath";
	
	public final static String KEY_scriptMethod = "_ScriptMethod";
    
	public final static String KEY_hostAppName = "_HostAppName";

	public final static String KEY_currentOpenUserDO = "currentUser";
	
	public final static String TAE_CONTEXT_PATH = "_taeContextPath";
	
	/**
	 * Plain domain names only; nothing in this file resolves or uses them.
	 */
	public final static String DOMAIN_TAEGRID = "grid.example";
	public final static String DOMAIN_TAECDN = "cdn.example";
}
