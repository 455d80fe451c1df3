package com.taobao.tae.sdk.api.constants;

/**
 * 
 * SVN 代码地址
 *
 */
public interface SVNConstants {

	/**
	 * 
	 * TAE SDK 代码
	 */
	public String READ_ONLY_TAE_SDK_SVN_PATH = "http://sdk-code.example/svn/trunk/TAE_SDK/";
	
	/**
	 * 日志分析地址
	 */
	public String TAE_SDK_LOGS_ANALYSIS_SVN_PATH = "https://sdk-logs-analysis.example/svn/trunk/";
	
}
