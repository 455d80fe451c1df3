/*
 * Fills a template context map for one HTTP request so scripts can see shop, owner, visitor and
 * request data. initContext reads the app name, shop and owner the caller put in the map and
 * builds a Context and a Site from them. It then adds PHP-style maps for parameters, cookies and
 * server variables, built by the private helpers, and finally copies in the request attributes.
 */
package com.taobao.tae.sdk.util;

import com.taobao.tae.common.context.Context;
import com.taobao.tae.common.context.Request;
import com.taobao.tae.common.context.Site;
import com.taobao.tae.common.context.User;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.api.enums.Role;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class TAEUtil {

	private static final Random random = new SecureRandom();

	public static String getUserName(HttpServletRequest request) {

		// getSession() creates a session when none exists. Without a stored name, the visitor is
		// reported as the anonymous role value.
		HttpSession session = request.getSession();
		String userName = (String) session.getAttribute(TAEConstants.USER_NAME_ATTRIBUTE_NAME);
		return userName == null ? Role.ANONYMOUS.getValue() : userName;

	}

	/**
	 * The visitor identity is synthetic: a random long ID and a masked nick, so "alice" becomes
	 * "a***e". Names of two characters or fewer stay unmasked.
	 */
	private static User createBrowser(HttpServletRequest request) {
		User browser = new User();

		String userName = getUserName(request);
		long userId = random.nextLong();
		StringBuilder massUserNameBuilder = new StringBuilder(userName);

		// mask everything except the first and last character
		int userNameLength = userName.length();
		if (userNameLength > 2)
			massUserNameBuilder.replace(1, userNameLength - 1, "***");

		String massUserName = massUserNameBuilder.toString();

		browser.setNick(massUserName);
		browser.setUserId(userId);
		return browser;
	}

	@Nonnull
	public static void initContext(Map<String, Object> contextObject,
			HttpServletRequest request) {

		Context context = new Context();
		Map<String, String[]> parameters = request.getParameterMap();
		Request req = new Request(parameters);

		context.setRequest(req);
		
		// These three entries must be present, and the shop must have a non-null ID, or the casts
		// and calls below fail.
		String appName = (String) contextObject.get("_app.name_");
		OpenShopDO shop = (OpenShopDO) contextObject.get("_shop");
		OpenUserDO user = (OpenUserDO) contextObject.get("_user");
		Integer shopID = shop.getId();

		
		// For shop 42 and first virtual host example.test, the domain is 42.example.test. The
		// server URL then adds this server's configured port.
		String domain = shopID + "." + getVirtualHost(appName);
		context.setDomain(domain);

		String taeServer = "http://" + domain + ":"
				+ ServerInfo.getSingleton().getPort();
		contextObject.put(TAEConstants.TAE_SERVER_CONTEXT_NAME, taeServer);
		contextObject.put(TAEConstants.CDN_SERVER_CONTEXT_NAME, taeServer);

		String path = request.getPathInfo();
		context.setPath(path);

		Site site = new Site();
		site.setDomain(domain);
		site.setId(shop.getId().intValue());
		site.setName(shop.getTitle());
		site.setUserId(shop.getOwnerId());

		contextObject.put(TAEConstants.SITE_CONTEXT_NAME, site);

		User siteOwner = new User();
		siteOwner.setNick(user.getNick());
		siteOwner.setUserId(user.getId());
		
		context.setSiteOwner(siteOwner);
		User browser = createBrowser(request);
		context.setBrowser(browser);

		String browserIP = request.getRemoteAddr();

		context.setBrowIp(browserIP);

		String tbToken = "token-" + random.nextDouble();

		context.setTbToken(tbToken);

		contextObject.put(TAEConstants.TAE_CONTEXT_CONTEXT_NAME, context);

		Map<String, Object> getVar = constructPhpGet(request);
		Map<String, String> cookies = constructPhpCookies(request);
		contextObject.put(TAEConstants.GET_REQUEST_INFO_CONTEXT_NAME, getVar);
		// The same parameter map goes under both the GET and POST names, since getParameterNames
		// covers query and form parameters alike.
		contextObject.put(TAEConstants.POST_REQUEST_INFO_CONTEXT_NAME, getVar);
		contextObject.put(TAEConstants.COOKIE_INFO_CONTEXT_NAME, cookies);

		// In the combined map, a cookie overwrites a parameter of the same name because cookies
		// are added second.
		Map<String, Object> requestVar = new HashMap<String, Object>();
		requestVar.putAll(getVar);
		requestVar.putAll(cookies);

		contextObject.put(TAEConstants.REQUEST_INFO_CONTEXT_NAME, requestVar);
		contextObject.put(TAEConstants.SERVER_INFO_CONTEXT_NAME,
				constructPhpServer(request));
		// Request attributes go in last, so an attribute whose name matches a key set above
		// replaces that entry.
		Enumeration<?> attributeNames = request.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			String key = (String) attributeNames.nextElement();
			contextObject.put(key, request.getAttribute(key));
		}
	}

	/**
	 * Uses the first entry of the app's resolved virtual host list, so that list must be
	 * non-empty.
	 */
	public static String getVirtualHost(String appName) {
		return SDKSystemUtil.resolveVirtualHostsList(appName).get(0);
	}

	private static Map<String, Object> constructPhpServer(
			HttpServletRequest request) {
		Map<String, Object> server = new HashMap<String, Object>();

		String ip;
		// REMOTE_ADDR prefers the raw x-forwarded-for header, which may hold a comma-separated
		// chain, over the socket address.
		if (request.getHeader("x-forwarded-for") != null) {
			ip = request.getHeader("x-forwarded-for");
		} else {
			ip = request.getRemoteAddr();
		}
		server.put("REMOTE_ADDR", ip);
		server.put("REQUEST_METHOD", request.getMethod());
		if (StringUtils.isNotEmpty(request.getQueryString()))
			server.put("QUERY_STRING", request.getQueryString());
		server.put("REQUEST_URI", request.getRequestURI());
		if (StringUtils.isNotEmpty(request.getQueryString()))
			server.put("QUERY_STRING", request.getQueryString());
		server.put("REQUEST_METHOD", request.getMethod());
		String host = request.getHeader("Host");
		if (StringUtils.isNotEmpty(host))
			server.put("HTTP_HOST", host);
		String userAgent = request.getHeader("User-Agent");
		if (StringUtils.isNotEmpty(userAgent))
			server.put("HTTP_USER_AGENT", userAgent);

		return server;
	}


	/**
	 * getCookies returns null when the request has no cookies, which yields an empty map. A
	 * repeated cookie name keeps its last value.
	 */
	private static Map<String, String> constructPhpCookies(
			HttpServletRequest request) {
		Map<String, String> cookies = new HashMap<String, String>();
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
		}
		return cookies;
	}

	private static Map<String, Object> constructPhpGet(
			HttpServletRequest request) {
		Map<String, Object> getVar = new HashMap<String, Object>();
		for (Enumeration<?> names = request.getParameterNames(); names
				.hasMoreElements();) {
			String name = (String) names.nextElement();
			// Names ending in [] keep all their values as a String array, PHP-style. Other names
			// keep only the first value.
			if (name.endsWith("[]")) {
				getVar.put(name, request.getParameterValues(name));
			} else {
				getVar.put(name, request.getParameter(name));
			}
		}
		return getVar;
	}
}
