/*
 * Contract for a request handler: process serves the request, and requestURIMapping gives the URI
 * the loader uses as this processor's key.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.util.ApplicationContextSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DesignRulesProcessor {

	public void process(HttpServletRequest request,
			HttpServletResponse response,
			ApplicationContextSupport applicationContextSupport)
			throws Exception;

	/**
	 * 
	 * @return 定义数据模型页面的Controller的映射路径,必须以"/"开头
	 */
	String requestURIMapping();
}
