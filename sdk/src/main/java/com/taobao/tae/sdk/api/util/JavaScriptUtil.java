/*
 * Sends raw JavaScript to the configured Caja service and returns the processed script it sends
 * back. The script is URL-encoded as GBK and posted with a fixed token and the module component
 * ID; any failure is logged and gives null.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.config.Configs;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScript实用程序类
 * 
 * 
 */
public abstract class JavaScriptUtil {

	/**
	 * 类级别的日志记录器
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(JavaScriptUtil.class);
	
	/**
	 * 默认的封装Message实例
	 */
	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * 取得安全的JavaScript内容。
	 * 
	 * @param rawJavaScriptContent
	 *            原始的JavaScript内容
	 * @param moduleComponentID
	 *            模块组件ID
	 * @return 安全的JavaScript内容
	 */
	public static String getSecureJavaScriptContent(
			String rawJavaScriptContent, int moduleComponentID) {
		
		String cajaServiceURI = Configs.getCajaServiceURI();
		// Sized for the three form parameters added below.
		Map<String, String> paramsMap = Maps.newHashMapWithExpectedSize(3);
		String secureJavaScriptContent=null;
		try {
			
			// JS源按GBK编码
			String content = URLEncoder.encode(rawJavaScriptContent, "GBK");
			
			paramsMap.put("token", "TAE-SDK");
			paramsMap.put("content", content);
			paramsMap.put("component",String.valueOf(moduleComponentID));
            
			// The service response body is used as the processed script.
			secureJavaScriptContent = HttpClientUtil.executePost(cajaServiceURI, paramsMap);
			
		} catch (Exception e) {
			
			// On failure the log message includes the service URI, the parameters and the raw
			// script.
			if (logger.isErrorEnabled()) {
				
				String message=defaultMessage.getMessage("get.secure.js.failed", 
						new Object[]{
							cajaServiceURI, 
							paramsMap, 
							rawJavaScriptContent
						});
				logger.error(message, e);
			}
		}
		
		// A blank or null response is returned as it is; any other response has its surrounding
		// whitespace trimmed.
		if(StringUtils.isNotBlank(secureJavaScriptContent)){
			secureJavaScriptContent=secureJavaScriptContent.trim();
		}

		return secureJavaScriptContent;
	}

}
