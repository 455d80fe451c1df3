package com.taobao.tae.sdk.api.util;

import com.taobao.commons.lang.BaseUtil;

/** 
 * 费率工具类 
 */
public class RateUtil extends BaseUtil {

}
