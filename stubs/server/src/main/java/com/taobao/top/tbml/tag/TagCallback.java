/*
 * Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): handles one
 * kind of tag. prepare() comes first, then filterChildText() with the tag's content, then
 * checkTag() with the filtered and the original tag; false removes the tag.
 */
package com.taobao.top.tbml.tag;

import com.taobao.top.tbml.filter.TBMLFilter;

public interface TagCallback {

	void prepare();

	boolean checkTag(String text, String preChangeText);

	String filterChildText(TBMLFilter filter, String text);
}
