/*
 * Reads a configuration value from Diamond by group and data ID, returning null and logging an
 * error when the read fails or yields nothing.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.diamond.client.Diamond;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diamond内容读取客户端
 */
public class DefaultDiamondContentExportClient implements DiamondContentExportClient {

  public static final DiamondContentExportClient INSTANCE = new DefaultDiamondContentExportClient();

  private static final Logger logger = LoggerFactory.getLogger(DefaultDiamondContentExportClient.class);
  private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

  protected DefaultDiamondContentExportClient() {
    
  }

  /**
   * 读取Diamond内容
   * 
   * @param groupID 组ID
   * @param dataID 数据ID
   * @return Diamond内容
   */
  public String getContent(String groupID, String dataID) {
    String content = null;

    try {
      // The call takes the data ID before the group ID, the reverse of this method's own order,
      // with a timeout argument of 1000.
      content = Diamond.getConfig(dataID, groupID, 1000L);
      // A null result is turned into an exception so that it is logged on the same path as a
      // failed read.
      if (content == null)
        throw new NullPointerException();
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        String message = defaultMessage.getMessage("diamond.content.load.error", new Object[]{groupID, dataID});
        logger.error(message, e);
      }
    }

    return content;
  }
}
