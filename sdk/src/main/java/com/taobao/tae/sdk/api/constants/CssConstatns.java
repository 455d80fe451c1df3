/*
 * Holds two CSS id selectors plus a property name and value that give a zero bottom margin.
 */
package com.taobao.tae.sdk.api.constants;

public class CssConstatns {
	public static final String HD_MARGIN_BOTTOM_VALUE = "0px";

	public static final String HD_MARGIN_BOTTOM_NAME = "margin-bottom";

	public static final String HD = "#hd";

	public static final String CONTENT = "#content";
}
