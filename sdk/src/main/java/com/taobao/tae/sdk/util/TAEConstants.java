/*
 * Keys under which TAEUtil stores request, cookie, server, site and context data in the template
 * context map, using PHP-style superglobal names, plus the session key for the user name.
 */
package com.taobao.tae.sdk.util;

public interface TAEConstants {
	public static final String USER_NAME_ATTRIBUTE_NAME = "_user.name_";
	String SITE_CONTEXT_NAME = "site";
	String GET_REQUEST_INFO_CONTEXT_NAME = "_GET";
	String POST_REQUEST_INFO_CONTEXT_NAME = "_POST";
	String COOKIE_INFO_CONTEXT_NAME = "_COOKIE";
	String REQUEST_INFO_CONTEXT_NAME = "_REQUEST";
	String SERVER_INFO_CONTEXT_NAME = "_SERVER";
	String FILE_CONTEXT_NAME = "_FILES";
	String TAE_SERVER_CONTEXT_NAME = "_taeServer";
	String CDN_SERVER_CONTEXT_NAME = "_cdnServer";
	String TAE_CONTEXT_CONTEXT_NAME = "context";
}
