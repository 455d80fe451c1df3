/*
 * Holds process-wide server details (version, host, port) in one instance reached through
 * getSingleton, and builds the index URL from them. The home path and status are read live from
 * SDKConstants and SDKStatus rather than stored.
 */
package com.taobao.tae.sdk.util;

public class ServerInfo {

	private String version;
	private String hostAddress;
	private String hostName;
	private int port;
	
	private ServerInfo(){
		
	}

	public String getVersion() {
		return version;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getHostName() {
		return hostName;
	}
	
	public String getHomePath() {
		return SDKConstants.SDK_HOME_PATH;
	}
	
	public SDKStatus getStatus(){
		return SDKStatus.currentStatus();
	}
	
	public int getPort() {
		return port;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Also publishes the port as the sdk.web.port system property, so code without this object can
	 * read it.
	 */
	public void setPort(int port) {
		this.port = port;
		System.setProperty("sdk.web.port", String.valueOf(port)); 
	}
	
	public static ServerInfo getSingleton(){
		return instance;
	} 
	
	public static String getIndexURL(){
		return "http://" + instance.getHostAddress() + ":" +instance.getPort();
	}

	private static final ServerInfo instance = new ServerInfo();
}
