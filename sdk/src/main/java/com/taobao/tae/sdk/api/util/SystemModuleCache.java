/*
 * Caches system modules in memory, grouped by a key built from the site and the user nick as
 * resolved by Configs. Each group is a concurrent map from a module's trimmed CSS selector name
 * and its trimmed module id to the module. add files a module under both keys. get looks a module
 * up for the given nick, then for the configured default nick. doGet runs a non-forced
 * SystemModuleSynchronizator pass on a miss, and that pass refills this cache through add. The
 * aggregate readers walk every group and return unmodifiable snapshots.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.json.module.SystemModule;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 系统模块缓存（基于CSS选择器的系统模块HTML页面缓存）
 */
public class SystemModuleCache {

	public static final SystemModuleCache INSTANCE = new SystemModuleCache();

	/**
	 * The outer key is "site#nick" from toKey; selector names and module ids share the inner key
	 * space, so a module usually appears twice in its group.
	 */
	private final ConcurrentMap<String, ConcurrentMap<String, SystemModule>> systemModulesMapCache = Maps
			.newConcurrentMap();

	private SystemModuleCache() {
	}

	protected String toKey(int applySite, String userNick) {
		// Site 2 gives a key starting with "2#", followed by whatever Configs.getUserNick returns
		// for the nick.
		return applySite + "#" + Configs.getUserNick(userNick);
	}

	/**
	 * 根据application site和user nick获取系统模块Map（thread-safe concurrent用于缓存）
	 * 
	 * @param applySite
	 *            使用站点
	 * @param userNick
	 *            用户淘宝昵称
	 * @return 系统模块Map（thread-safe concurrent用于缓存）对象的引用
	 */
	@Nonnull
	public ConcurrentMap<String, SystemModule> getSystemModulesMap(int applySite, String userNick) {
		// The raw site value is normalized through ApplySites, so inputs that map to the same
		// constant share one group.
		ApplySites applySites = ApplySites.valueOf(applySite);
		int actualApplySite = applySites.getValue();
		String key = toKey(actualApplySite, userNick);
		ConcurrentMap<String, SystemModule> systemModulesMap = systemModulesMapCache.get(key);
		if (systemModulesMap == null) {
			systemModulesMap = Maps.newConcurrentMap();
			// putIfAbsent settles races: when another thread stored a map first, that map wins and
			// the fresh one is dropped, so all callers get one map per key.
			ConcurrentMap<String, SystemModule> existingSystemModulesMap = systemModulesMapCache.putIfAbsent(key,
					systemModulesMap);
			if (existingSystemModulesMap != null) {
				systemModulesMap = existingSystemModulesMap;
			}
		}
		return systemModulesMap;
	}

	/**
	 * A module stored under both a selector and a module id appears twice in this list.
	 */
	public Collection<SystemModule> getSystemModules() {
		List<SystemModule> systemModulesList = Lists.newLinkedList();
		for (Map.Entry<String, ConcurrentMap<String, SystemModule>> entry : systemModulesMapCache.entrySet()) {
			ConcurrentMap<String, SystemModule> systemModulesMap = entry.getValue();
			Collection<SystemModule> systemModules = systemModulesMap.values();
			systemModulesList.addAll(systemModules);
		}

		return Collections.unmodifiableList(systemModulesList);
	}

	/**
	 * Entries with the same component id overwrite each other, so each id keeps the last module
	 * seen.
	 */
	public Map<Integer, SystemModule> getSystemModulesMap() {
		Map<Integer, SystemModule> allSystemModulesMap = Maps.newHashMap();
		for (Map.Entry<String, ConcurrentMap<String, SystemModule>> entry : systemModulesMapCache.entrySet()) {
			ConcurrentMap<String, SystemModule> systemModulesMap = entry.getValue();
			Collection<SystemModule> systemModules = systemModulesMap.values();
			for (SystemModule systemModule : systemModules) {
				allSystemModulesMap.put(systemModule.getComponentID(), systemModule);
			}
		}

		return Collections.unmodifiableMap(allSystemModulesMap);
	}

	@Nonnull
	@ReadOnly
	public Collection<String> getSystemModuleCssSelectorNames() {
		Set<String> systemModuleCssSelectorNamesSet = Sets.newHashSet();

		for (ConcurrentMap<String, SystemModule> systemModulesMap : systemModulesMapCache.values()) {
			for (SystemModule systemModule : systemModulesMap.values()) {
				systemModuleCssSelectorNamesSet.add(systemModule.getCssSelectorName());
			}
		}

		return Collections.unmodifiableSet(systemModuleCssSelectorNamesSet);
	}

	@Nonnull
	@ReadOnly
	public Collection<String> getSystemModuleIDs() {
		Set<String> systemModuleIDsSet = Sets.newHashSet();
		for (ConcurrentMap<String, SystemModule> systemModulesMap : systemModulesMapCache.values()) {
			for (SystemModule systemModule : systemModulesMap.values()) {
				systemModuleIDsSet.add(systemModule.getModuleID());
			}
		}

		return Collections.unmodifiableSet(systemModuleIDsSet);
	}

	/**
	 * 添加系统模块，按CSS选择器名字和模块ID分别缓存
	 * 
	 * @param systemModule
	 *            系统模块对象的引用
	 */
	void add(SystemModule systemModule) {
		// Component 16028 has its selector name replaced with this fixed value before filing,
		// overriding the selector set during synchronization.
		if (16028 == systemModule.getComponentID()) {
			systemModule.setCssSelectorName("m-o-large-all-detail");
		}

		int applySite = systemModule.getApplySite();
		String applyUser = systemModule.getApplyUser();
		ConcurrentMap<String, SystemModule> systemModulesMap = getSystemModulesMap(applySite, applyUser);
		String cssSelectorName = systemModule.getCssSelectorName();
		// Blank selector names and ids are not used as keys; a module with both blank is stored
		// nowhere, although its group is still created.
		if (StringUtils.isNotBlank(cssSelectorName)) {
			cssSelectorName = cssSelectorName.trim();
			systemModulesMap.put(cssSelectorName, systemModule);
		}

		String moduleID = systemModule.getModuleID();
		if (StringUtils.isNotBlank(moduleID)) {
			moduleID = moduleID.trim();
			systemModulesMap.put(moduleID, systemModule);
		}
	}

	/**
	 * 根据CSS选择器名字或者模块ID标识获取系统模块
	 * 
	 * @param applySite
	 *            使用站点
	 * @param cssSelectorNameOrID
	 *            CSS选择器名字或者模块ID标识
	 * @return 系统模块对象的引用，null表示未找到已有的系统模块对象
	 */
	@Nonnull
	public SystemModule get(int applySite, String cssSelectorNameOrID) {
		return get(applySite, Configs.getUserNick(), cssSelectorNameOrID);
	}

	/**
	 * 根据CSS选择器名字或者模块ID标识获取系统模块
	 * 
	 * @param applySite
	 *            使用站点
	 * @param userNick
	 *            使用用户淘宝昵称
	 * @param cssSelectorNameOrID
	 *            CSS选择器名字或者模块ID标识
	 * @return 系统模块对象的引用，null表示未找到已有的系统模块对象
	 */
	@Nonnull
	public SystemModule get(int applySite, String userNick, String cssSelectorNameOrID) {
		if (cssSelectorNameOrID == null) {
			return null;
		}
		SystemModule systemModule = doGet(applySite, userNick, cssSelectorNameOrID);
		if (systemModule == null) {
			// 未找到时按默认用户昵称再查找一次
			systemModule = doGet(applySite, Configs.getUserNick(), cssSelectorNameOrID);
		}
		return systemModule;
	}

	private SystemModule doGet(int applySite, String userNick, String cssSelectorNameOrID) {
		ConcurrentMap<String, SystemModule> systemModulesMap = getSystemModulesMap(applySite, userNick);
		String key = cssSelectorNameOrID.trim();
		SystemModule systemModule = systemModulesMap.get(key);
		if (systemModule == null) {
			// Every miss starts a synchronization pass. The same inner map is read again because
			// add writes into the map that getSystemModulesMap returns for this key.
			SystemModuleSynchronizator.INSTANCE.synchronize(applySite, userNick, false); // 重新同步系统模块，并缓存下来
			systemModule = systemModulesMap.get(key);
		}
		return systemModule;
	}

}
