/*
 * Database kinds a DBConfig can name. DBConfigLoader matches db.type against these constant names
 * after upper-casing.
 */
package com.taobao.tae.sdk.engine.php.program.db.util;

//目前仅支持MYSQL和DERBY EMBEDD
public enum DBType {

	DERBY_EMBEDED,
	
	MYSQL
}
