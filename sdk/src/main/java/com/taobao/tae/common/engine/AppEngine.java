/*
 * Every find overload returns a new TraceOnly that holds the given app, service and version names,
 * with null for any omitted part; TaeServiceHome binds the static instance as AppEngine and
 * appEngine.
 */
package com.taobao.tae.common.engine;

public class AppEngine {
	
	public static AppEngine instance = new AppEngine();
	
	protected AppEngine() {}

	
	
	public Object find(String appName, String serviceName, String version) {
		return new TraceOnly(appName, serviceName, version);
	}
	public Object find(String appName, String serviceName) {
		return new TraceOnly(appName, serviceName, null);
	}
	public Object find(String serviceName) {
		return new TraceOnly(null, serviceName, null);
	}
	

	public static class TraceOnly {
		public final String appName;
		public final String serviceName;
		public final String version;
		
		

		public TraceOnly(String appName, String serviceName, String version) {
			this.appName = appName;
			this.serviceName = serviceName;
			// The version has surrounding whitespace trimmed, and a null version stays null.
			this.version = ((version == null) ? null : version.trim());
		}
		
		 
	}

}
