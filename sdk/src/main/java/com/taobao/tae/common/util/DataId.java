/*
 * Builds the string ids used as configuration data ids: fixed keys, and ids formed by appending an
 * argument to a fixed prefix. It also converts between an app name with version and its
 * lower-cased unique name, and splits text into lines.
 */
package com.taobao.tae.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataId {

	/**
	 * 在系统属性中指定diamond的group和系统启动环境。系统启动之后不可以动态修改
	 */
	public static final String DataIdGroup = System.getProperty("diamondGroup", "TAE");
	
	public static final String FixedKeysInMemoryStore = "com.taobao.tae.FixedKeysInMemoryStore";
	public static final String StoragePolicy = "com.taobao.tae.StoragePolicy";
	public static final String HSF_SERVICE_DEF_NAMES = "com.taobao.tae.HsfServiceDefNames";

	
	/**
	 * Each getIdOf method only appends its argument to a fixed prefix; a null argument yields the
	 * text null.
	 */
	public static String getIdOfHsfServiceDef(String hsfServiceDefName){
		return "com.taobao.tae.HsfServiceDef-" + hsfServiceDefName;
	}
	
	public static String getIdOfCode(String codeKey) {
		return "com.taobao.tae.DynamicCode-" + codeKey;
	}
	
	public static String getIdOfGroovyStrategy(String suffix){
		return "com.taobao.tae.GroovyStrategy-" + suffix;
	}
	public static String getIdOfStrategySet(String suffix){
		return "com.taobao.tae.StrategySet-" + suffix;
	}
	
	public static String getIdOfGridList4App(String uniqueAppName){
		return "com.taobao.tae.GridList4App-" + uniqueAppName;
	}
	
	public static String getIdOfAppListOnGrid(String gridIp){
		return "com.taobao.tae.AppListOnGrid-" + gridIp;
	}

	
	/**
	 * 
	 * @param appName 应用名
	 * @param appVersion 应用的版本
	 * @return 唯一应用名
	 */
	public static String getUniqueAppName(String appName, String appVersion) {
		// A blank version (null, empty or only spaces) drops the suffix: ("Demo", " ") gives
		// "demo", ("Demo", "2") gives "demo-2". A null appName with a blank version returns null.
		if (appVersion == null || appVersion.trim().length() == 0) {
			return appName == null?appName : appName.toLowerCase();
		} else {
			return (appName + "-" + appVersion).toLowerCase();
		}
	}
	
	/**
	 * 
	 * @param uniqueAppName
	 * @return
	 * 
	 * 返回的第0个元素为appName，第一个元素为version<br/>
	 * 函数内部算法的优化需要考虑：<br/>
	 * 1. -不在末尾<br/>
	 * 2. - 后面都是数字<br/>
	 */
	public static String[] fromUniqueAppName(String uniqueAppName) {
		// Index 1 stays null whenever no numeric version is split off.
		String[] n = new String[2];
		// 须考虑app-方法的情况
		int lastIndex = uniqueAppName.lastIndexOf("-");
		// Splits at the last dash, so dashes inside the name stay: "app-demo-2" gives ["app-demo",
		// "2"].
		if (lastIndex == -1) {
			n[0] = uniqueAppName;
			return n;
		} else {
			String appName = uniqueAppName.substring(0, lastIndex);
			String version = uniqueAppName.substring(lastIndex + 1);
			// Only an all-digit tail counts as a version: "app-demo-a" and "demo-1.0" both come
			// back whole as the name with a null version, and a trailing dash leaves an empty tail
			// that also fails.
			if(isNumeric(version)){
				n[0] = appName;
				n[1] = version;
			}else{
				n[0] = uniqueAppName;
			}
			return n;
		}
	}
	
    /**
     * Null or empty is not numeric; Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private static boolean isNumeric(final CharSequence cs) {
    	if(cs == null || cs.length() == 0){
    		return false; 
    	}
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }


	/**
	 * 按换行符（\r\n 或 \n）拆分
	 * @param info
	 * @return
	 */
	public static List<String> splitByLineSep(String info) {
		if(info == null || info.equals("")){
			return Collections.emptyList();
		}else{
			// Only \n or \r\n split, so "a\rb" stays one line and "a\n\rb" gives "a" and "\rb".
			// String.split drops trailing empty strings, and Arrays.asList returns a fixed-size
			// list.
			String[] strArray =  info.split("\r?\n");
			return Arrays.asList(strArray);
		}
	}
	
	public static void main(String[] args){

		System.out.println(splitByLineSep("a\r\nb"));
		System.out.println(splitByLineSep("a\nb"));
		System.out.println(splitByLineSep("a\rb"));
		System.out.println(splitByLineSep("a\n\rb"));
		
		System.out.println(Arrays.toString(fromUniqueAppName("app-1")));
		System.out.println(Arrays.toString(fromUniqueAppName("app-demo-2")));
		System.out.println(Arrays.toString(fromUniqueAppName("app-demo-a")));
		System.out.println(Arrays.toString(fromUniqueAppName("appdemo2")));
	}

}
