/*
 * Maps a user nick to a numeric user ID. The nick's system module list is fetched, the domURL of
 * its first module is taken, and the userId query parameter is read from that URL. A successful
 * result is stored in a static concurrent map shared by all callers. A failed lookup returns -1
 * and is not cached, so it is retried on the next call.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.BaseUtil;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.json.module.SystemModulesList;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UserUtil extends BaseUtil{

	private static final ConcurrentMap<String, Long> userNickIdMappingCache = Maps.newConcurrentMap();
	
	/**
	 * 根据userNick查询userID<br/>
	 * 从“系统模块数据包”中第一个模块的domURL里解析userId参数，结果会被缓存<br/>
	 * 
	 * @param userNick
	 * @return userID，解析失败时为-1
	 */
	public static long getUserID(String userNick) {
		Long userIDFromCache = userNickIdMappingCache.get(userNick);
		if (userIDFromCache != null) {
			return userIDFromCache;
		}
		long userID = -1;
		SystemModulesList systemModulesList = ModuleUtil.parseSystemModulesList(userNick);
		if (systemModulesList != null) {
			List<SystemModule> value = systemModulesList.getSystemModulesList();
			SystemModule systemModule = value.get(0);
			String domURL = systemModule.getDomURL();
			
			String queryString = StringUtils.substringAfter(domURL, "?");
			
			String[] params = StringUtils.split(queryString, "&");
			for (String param : params) {
				final String userIDParamPrefix = "userId=";
				if (param.startsWith(userIDParamPrefix)) {
					String userIDString = StringUtils.substringAfter(param, userIDParamPrefix);
					// isDigits rejects "", signs and other characters, so such values are skipped
					// and later params are still tried. A digit string too long for a long makes
					// parseLong throw NumberFormatException.
					if (NumberUtils.isDigits(userIDString)) {
						userID = Long.parseLong(userIDString);
						// putIfAbsent keeps any value another thread cached first, while this call
						// still returns the value it parsed itself.
						userNickIdMappingCache.putIfAbsent(userNick, userID);
						return userID;
					}
				}
			}
		}
		return userID;
	}
}
