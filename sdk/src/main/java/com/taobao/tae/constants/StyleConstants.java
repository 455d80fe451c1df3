/*
 * CSS property names and selectors used as style keys: the background properties, the #content and
 * #hd selectors and a BG_COLOR_SHOW key.
 */
package com.taobao.tae.constants;

public class StyleConstants {
	public static final String BG_COLOR = "background-color";

	public static final String BG_IMAGE = "background-image";

	public static final String BG_POSITION = "background-position";

	public static final String BG_REPEAT = "background-repeat";

	public static final String BACKGROUND = "background";

	public static final String PAGE_ZONE = "#content";

	public static final String HD_ZHONE = "#hd";

	public static final String BG_COLOR_SHOW = "BG_COLOR_SHOW";
}
