/*
 * Builds a sized avatar URL for a user ID from a base address that subclasses may replace through
 * setAvatar.
 */
package com.taobao.tae.openservice.domain;

import java.util.Arrays;
import java.util.List;

/**
 * 头像
 */
public abstract class AvatarDO {
	private String avatar = "http://avatars.example/avatar/getAvatar.do";
	
	private static List<String> supportedWidth = Arrays.asList(new String[]{"24","30","40","60","70","80","100","110","120","160"});
	/**
	 * 获得用户头像 <br/>
	 * 不支持的尺寸使用160
	 * 
	 * @param userId
	 * @param size
	 * @return
	 */
	protected String getAvatar(Long userId, String size) {

		// Matching is by exact string, so "50", " 24" or null all fall back to "160". Width and
		// height always get the same value.
		if (!supportedWidth.contains(size)) {
			size = "160";
		}

		StringBuffer sb = new StringBuffer(this.avatar);
		sb.append("?userId=").append(userId);
		sb.append("&width=").append(size);
		sb.append("&height=").append(size);
		sb.append("&type=sns");

		return sb.toString();
	}

	protected void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
