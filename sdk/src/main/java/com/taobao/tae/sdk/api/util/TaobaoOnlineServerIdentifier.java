/*
 * Returns true when the local host name contains ".cm" but not ".sqa.cm", so "a.b.cm" gives true
 * and "a.sqa.cm" gives false.
 */
package com.taobao.tae.sdk.api.util;

/**
 * 
 * 淘宝在线服务器识别器
 */
public class TaobaoOnlineServerIdentifier {

	/**
	 * 
	 * 是否是在线服务器
	 */
	public boolean isOnlineServer() {
		boolean onlineServer = false;
		String localhostName = NetworkUtil.getLocalHostName();
		if (!localhostName.contains(".sqa.cm") && localhostName.contains(".cm")) {
			onlineServer = true;
		}
		return onlineServer;
	}

}
