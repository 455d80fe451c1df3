/*
 * Ranks three roles by declaration order and resolves a role from an alias, with labels and
 * comma-separated alias lists read from messages when the enum loads. Resolved aliases are
 * memoized in a synchronized static map.
 */
package com.taobao.tae.sdk.api.enums;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 角色枚举
 * 
 */
public enum Role {

	ANONYMOUS("anonymous"), SITE_CUSTOMER("sitecustomer"), DEVELOPER("developer");

	/**
	 * Memo from alias strings to roles. Unmatched inputs are not cached, so they are rescanned on
	 * every call.
	 */
	private static final Map<String, Role> namedRolesCache = Collections.synchronizedMap(Maps.<String, Role> newHashMap());

	public boolean hasRole(Role anotherRole) {
		// Ranking relies on declaration order: DEVELOPER has every role and ANONYMOUS only itself,
		// so reordering the constants changes the result.
		return ordinal() >= anotherRole.ordinal();
	}

	private final String value;
	private final String label;
	private final List<String> alias;

	@Nonnull
	public String getValue() {
		return value;
	}

	@Nonnull
	public String getLabel() {
		return label;
	}

	/**
	 * 角色别名
	 * 
	 * @return 角色别名
	 */
	@Nonnull
	@ReadOnly
	public List<String> getAlias() {
		return alias;
	}

	/**
	 * @param value
	 */
	Role(String value) {
		this.value = value;
		this.label = getMessage("label." + value);
		this.alias = StringUtil.toList(getMessage("alias." + value), ",");
	}

	@Override
	public String toString() {
		// Formats the constant name, value, label and comma-joined aliases through the message
		// "rule.to.string".
		String message = getMessage("rule.to.string", this.name(), this.value, this.label, StringUtil.toCSV(this.alias));
		return message;
	}

	/**
	 * 根据角色名称或别名获取角色，未匹配时返回ANONYMOUS
	 */
	@Nonnull
	public static Role getRole(String roleNameOrAlias) {
		Role role = namedRolesCache.get(roleNameOrAlias);
		if (role == null) {
			for (Role r : values()) {
				// Matching is on aliases only, not on the value or the constant name. The loop
				// does not stop at a match, so if two roles share an alias the later one is kept.
				if (r.alias.contains(roleNameOrAlias)) {
					role = r;
					namedRolesCache.put(roleNameOrAlias, role);
				}
			}
		}
		// An unknown name gives ANONYMOUS.
		return role == null ? ANONYMOUS : role;
	}

	/**
	 * 消息包装方法
	 * 
	 * @param messageKey
	 *            消息键
	 * @param arguments
	 *            消息参数
	 * @return 消息包装
	 */
	private String getMessage(String messageKey, Object... arguments) {
		return CallerClassMessage.DEFAULT.getMessage(messageKey, arguments);
	}
}
