/*
 * Attribute callback that replaces any value containing a fixed host name with "about:blank". All
 * other values are returned unchanged.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.Map;

/**
 * 地址转换Callback
 * 
 */
public class SrcUrlConfigCallback implements AttributeCallback {

    @Override
    public String filterValue(TBMLFilter tbmlFilter, String value, Map<String, String> attributes) {
    	// 过滤 QQ 地址
        if (value.contains("wpa.qq.com")) {
            return "about:blank";
        }
        return value;
    }

}
