package com.taobao.tae.sdk.app;

/**
 * db.type is uppercased and then matched against these constant names exactly.
 */
public enum DBType {
	/**
	 * Derby嵌入式数据库
	 */
	DERBY_EMBEDED,
	/**
	 * MySQL 数据库
	 */
	MYSQL
}
