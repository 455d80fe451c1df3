/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): rewrites one attribute's value; null or empty removes the attribute. */
package com.taobao.top.tbml.attribute;

import java.util.Map;

import com.taobao.top.tbml.filter.TBMLFilter;

public interface AttributeCallback {

	String filterValue(TBMLFilter filter, String value, Map<String, String> attributes);
}
