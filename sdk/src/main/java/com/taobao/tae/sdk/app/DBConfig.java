/*
 * A plain mutable holder for one database's settings, filled only through its setters with no
 * checks, so unset strings and the type stay null and the port stays 0.
 */
package com.taobao.tae.sdk.app;

/**
 * An app's database settings, as db/conf/db.properties gives them.
 */
public class DBConfig {

	private DBType dbType;
	private String host;
	/**
	 * Formatted with %d into the MySQL JDBC URL, so an unset port of 0 gives host:0.
	 */
	private int port;
	private String username;
	private String password;
	/**
	 * The MySQL data source builds its URL from the app name, not from this field.
	 */
	private String dbName;

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
}
