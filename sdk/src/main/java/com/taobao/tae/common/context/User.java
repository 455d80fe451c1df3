/*
 * Carries a user's id and three nick variants, with chaining setters that return this. copy4remote
 * gives a separate User with the same four fields, and TaeContext uses it when copying its users.
 */
package com.taobao.tae.common.context;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private String nick;
	private String mixNick;
	private String realNick;

	/**
	 * The Long and String values are shared as the same references; both types are immutable.
	 */
	public User copy4remote() {
		User remoteuser = new User();
		remoteuser.setUserId(getUserId());
		remoteuser.setNick(getNick());
		remoteuser.setMixNick(getMixNick());
		remoteuser.setRealNick(getRealNick());
		return remoteuser;
	}

	@Override
	public String toString() {
		// Prints only userId and nick; mixNick and realNick are left out.
		return new StringBuilder(getClass().getSimpleName())
				.append("{userId:").append(userId).append(",nick:").append(nick)
				.append("}").toString();
	}

	public String getRealNick() {
		return realNick;
	}

	public User setRealNick(String realNick) {
		this.realNick = realNick;
		return this;
	}

	
	
	public String getNick() {
		return nick;
	}
	
	public String getMixNick() {
		return mixNick;
	}

	public User setMixNick(String mixNick) {
		this.mixNick = mixNick;
		return this;
	}

	public User setNick(String nick) {
		this.nick = nick;
		return this;
	}

	public Long getUserId() {
		return userId;
	}

	public User setUserId(Long userId) {
		this.userId = userId;
		return this;
	}
}
