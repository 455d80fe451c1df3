/*
 * Builds the string keys for configuration entries and converts between an application's name and
 * version and its lowercase unique name. Each key builder prefixes its argument with a fixed
 * namespace.
 */
package com.taobao.tae.common.context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataId {
	/**
	 * Read from a system property, with "TAE" as the default, once at class load.
	 */
	public static final String DataIdGroup = System.getProperty("diamondGroup", "TAE");
	
	public static final String FixedKeysInMemoryStore = "com.taobao.tae.FixedKeysInMemoryStore";//内存保存的数据
	public static final String StoragePolicy = "com.taobao.tae.StoragePolicy"; //存储策略配置
	public static final String HSF_SERVICE_DEF_NAMES = "com.taobao.tae.HsfServiceDefNames";
	public static final String GRID_GROUP_IPS = "com.taobao.tae.GridGroupIps";

	public static String getIdOfHsfServiceDef(String HsfServiceDefName) {
		return "com.taobao.tae.HsfServiceDef-" + HsfServiceDefName;
	}

	public static String getIdOfCode(String codeKey) {
		return "com.taobao.tae.DynamicCode-" + codeKey;
	}
	
	public static String getIdOfGroovyStrategy(String suffix) {
		return "com.taobao.tae.GroovyStrategy-" + suffix;
	}
	
	public static String getIdOfStrategySet(String suffix) {
		return "com.taobao.tae.StrategySet-" + suffix;
	}

	public static String getIdOfGridList4App(String uniqueAppName) {
		return "com.taobao.tae.GridList4App-" + uniqueAppName;
	}

	public static String getIdOfAppListOnGrid(String gridIp) {
		return "com.taobao.tae.AppListOnGrid-" + gridIp;
	}

	/**
	 * A blank version is ignored: ("Shop","2") gives "shop-2", ("Shop"," ") gives "shop", and a
	 * null name with no version stays null.
	 */
	public static String getUniqueAppName(String appName, String appVersion) {
		if (appVersion != null && appVersion.trim().length() != 0) {
			return (appName + "-" + appVersion).toLowerCase();
		} else {
			return appName == null ? appName : appName.toLowerCase();
		}
	}

	/**
	 * xx-vv
	 * 
	 * @param uniqueAppName
	 * @return
	 */
	public static String[] fromUniqueAppName(String uniqueAppName) {
		// Only a trailing all-digit part counts as a version: "app-demo-2" gives "app-demo" and
		// "2", but "app-demo-a" and "app-1.0" come back whole with a null version.
		int lastIndex = uniqueAppName.lastIndexOf("-");
		if (lastIndex == -1)
			return new String[] { uniqueAppName, null };// 没有版本号

		String appName = uniqueAppName.substring(0, lastIndex);
		String version = uniqueAppName.substring(lastIndex + 1);
		if (isNumeric(version)) {
			return new String[] { appName, version };
		} else {
			return new String[] { uniqueAppName, null };// 没有版本号
		}
	}

	/**
	 * Character.isDigit also accepts non-ASCII digits. An empty suffix, as in "app-", is not
	 * numeric.
	 */
	private static boolean isNumeric(CharSequence cs) {
		if (cs == null || cs.length() == 0) {
			return false;
		}
		int sz = cs.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * split info by line separator
	 * 
	 * @param info
	 * @return empty List if info is null or empty
	 */
	public static List<String> splitByLineSep(String info) {
		if (info == null || info.equals("")) {
			return Collections.emptyList();
		}
		// Only \n or \r\n split, so "a\rb" stays one element and "a\n\rb" gives "a" and "\rb".
		// Trailing empty lines are dropped by split, and the returned list is fixed-size.
		String[] strArray = info.split("\r?\n");
		return Arrays.asList(strArray);
	}
	
	public static void main(String[] args) {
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
