/*
 * Supplies an attribute callback that passes each value through without any filtering.
 */
package com.taobao.top.tbml.attribute.impl;

import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.Map;

/**
 * 过滤Style,什么也不做
 *
 */
public class StyleAttributeCallback implements AttributeCallback {

    @Override
    public String filterValue(final TBMLFilter filter, final String attributeValue,
                              final Map<String, String> attributes) {
        // Returns the input as is and ignores the filter and the other attributes, so a null value
        // stays null.
        return attributeValue;
    }
}
