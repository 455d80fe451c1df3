package com.taobao.tae.sdk.app;

/**
 * Calling this for an app name that already exists must not create it again.
 */
public interface AppManager {
	/**
	 * 当指定appName的应用不存在时，会创建该应应用
	 * @param appName
	 */
	void createApp(String appName);
}
