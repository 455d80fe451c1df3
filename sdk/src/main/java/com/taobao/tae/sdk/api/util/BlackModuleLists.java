/*
 * Exposes one public static HashMap shared by every caller, with no synchronization.
 */
package com.taobao.tae.sdk.api.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存所有的黑名单模块名称
 *
 */
public class BlackModuleLists {
	public static Map<String, String> lists = new HashMap<String, String>();
}
