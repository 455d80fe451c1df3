/*
 * Fetches content for a group id and data id from a service URL built by SdkDiamondClient, loads
 * it through HttpClientUtil and decodes it as GBK. Any exception is swallowed and the method
 * returns null. Both a failure and blank content log one error naming the two ids, when error
 * logging is enabled.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.sdk.diamond.client.SdkDiamondClient;
import com.taobao.commons.util.message.CallerClassMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * SDK环境钻石内容导出客户端
 */
public class SdkDiamondContentExportClient implements DiamondContentExportClient {

	public static final DiamondContentExportClient INSTANCE = new SdkDiamondContentExportClient();

	private static final Logger logger = LoggerFactory.getLogger(SdkDiamondContentExportClient.class);

	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * Content is decoded with this fixed charset whatever the platform encoding is.
	 */
	private static final String SDK_DIAMOND_CONTENT_ENCODING = "GBK";

	protected SdkDiamondContentExportClient() {
	}

	@Override
	public String getContent(String groupID, String dataID) {
		String diamondContentURL = SdkDiamondClient.getDiamondContentServiceURL(groupID, dataID);
		String diamondContent = null;
		boolean error = false;
		try {
			diamondContent = IOUtils.toString(HttpClientUtil.loadResource(diamondContentURL),
					SDK_DIAMOND_CONTENT_ENCODING);
		} catch (Exception e) {
			error = true;
		}

		if ((StringUtils.isBlank(diamondContent) || error) && logger.isErrorEnabled()) {
			String message = defaultMessage.getMessage("diamond.content.export.service.url.error", new Object[] {
					groupID, dataID });
			logger.error(message);
		}

		return diamondContent;
	}

}
