/*
 * Fetches the body of a URL as text, decoded with the platform file encoding. The String overload
 * builds a URL and passes it to the URL overload, which does the work.
 */
package com.taobao.tae.sdk.util;

import com.taobao.commons.lang.BaseUtil;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

public class HttpClientUtil extends BaseUtil {

	/**
	 * 根据网络url获取http内容，按系统文件编码读取。
	 * 
	 * @param url
	 *            网络url
	 */
	public static String getHttpContent(URL url) throws IOException {

		URLConnection connection = url.openConnection();

		// getContent may return an object that is not a stream for some content types; the method
		// then returns an empty string instead of converting it.
		Object contentObject = connection.getContent();

		String content = "";
		if (contentObject instanceof InputStream) {

			InputStream inputStream = (InputStream) contentObject;

			try {
				content = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
			} finally {
				// The stream is closed even when decoding throws.
				IOUtils.closeQuietly(inputStream);
			}

		}

		return content;

	}

	/**
	 * 根据网络url获取http内容，按系统文件编码读取。
	 * 
	 * @param url
	 *            网络url
	 */
	public static String getHttpContent(String url) throws IOException {

		return getHttpContent(new URL(url));

	}

}
