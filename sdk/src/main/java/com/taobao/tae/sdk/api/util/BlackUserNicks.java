/*
 * Exposes one public static ArrayList of strings, shared by every caller.
 */
package com.taobao.tae.sdk.api.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有的黑名单用户昵称
 *
 */
public class BlackUserNicks {
	public static List<String> users = new ArrayList<String>();
}
