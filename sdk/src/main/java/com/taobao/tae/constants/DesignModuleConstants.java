/*
 * Five public string constants give one shared spelling for these keys; all sit under the
 * "taesite." prefix and differ only in their last segment.
 */
package com.taobao.tae.constants;

public class DesignModuleConstants {
	// 菜单名字
	public static final String TAESITE_TOOLBAR = "taesite.toolbar";
	public static final String TAESITE_NOTIFYBAR = "taesite.notifybar";
	public static final String TAESITE_LEFTBAR = "taesite.leftbar";
	public static final String TAESITE_HEADBAR = "taesite.headbar";
	public static final String TAESITE_FOOTBAR = "taesite.footbar";
}
