/*
 * String keys for page rendering data: style and skin URLs, page style JSON, module scripts, page
 * CSS and JS URL lists and the page type. Several keys come in pairs, a plain one and an RS_
 * prefixed one, with the same suffix.
 */
package com.taobao.tae.constants;

public class RenderConstants {
	public static final String SKIN_KEY = "styleUrl";

	public static final String RS_SKIN_KEY = "rsStyleUrl";
	public static final String PAGE_STYLE_JSON = "page_style_json";
	public static final String PAGE_STYLE = "page_style";
	public static final String RS_PAGE_STYLE = "rs_page_style";

	public static final String RS_CDN_SKIN = "rs_cdn_skin";
	public static final String RS_TFS_SKIN = "rs_tfs_skin";
	public static final String CDN_SKIN = "cdn_skin";
	public static final String TFS_SKIN = "tfs_skin";
	public static final String MODULE_JS = "module_js";
	public static final String RS_MODULE_JS = "rs_module_js";
    public static final String DESIGNER_MODULE_JS = "designer_module_js";

	public static final String PAGE_CSS_URLS_KEY = "pageCssUrls";
	public static final String PAGE_JS_URLS_KEY = "pageJsUrls";
	public static final String PAGE_TYPE = "pageType";

}
