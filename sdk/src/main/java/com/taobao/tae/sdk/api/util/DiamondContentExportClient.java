package com.taobao.tae.sdk.api.util;

/**
 * Diamond内容读取客户端
 */
public interface DiamondContentExportClient {

  /**
   * 读取Diamond内容
   * 
   * @param groupID 组ID
   * @param dataID 数据ID
   * @return Diamond内容
   */
  String getContent(String groupID, String dataID);
}
