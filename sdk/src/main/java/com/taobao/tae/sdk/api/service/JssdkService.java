/*
 * Gives the browser a signed timestamp as two cookies and records initialization in a shared
 * context map. init checks for the existing sign and timestamp cookies. Only when either one is
 * missing does it compute an HMAC-MD5 over the secret, app key and timestamp, then set both
 * cookies on the request's server name. The app key and the init flag go into the context on every
 * call.
 */
package com.taobao.tae.sdk.api.service;

import com.taobao.commons.web.servlet.util.ServletUtil;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Hex;

public class JssdkService {

	public static final String SIGN = "sign";

	public static final String TIMESTAMP = "timestamp";

	public static final String INIT_CONTEXT_NAME = "JssdkService.initialized";

	/**
	 * In seconds, so both cookies expire after 30 minutes.
	 */
	private static final int DEFAULT_COOKIE_MAX_AGE = 1800;

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final Map<String, Object> context;

	public JssdkService(HttpServletRequest request, HttpServletResponse response, Map<String, Object> context) {
		this.request = request;
		this.response = response;
		this.context = context;
	}

	private static String generateTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The MAC is keyed with the secret and signs secret + "app_key" + appKey + "timestamp" +
	 * timestamp + secret. For example, key "k", secret "s" and timestamp "1" sign
	 * "sapp_keyktimestamp1s". The 16-byte digest becomes 32 upper-case hex characters.
	 */
	private static String generateSign(String appKey, String secret, String timestamp) {
		final SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), "HmacMD5");
		Mac mac = null;
		try {
			mac = Mac.getInstance((keySpec.getAlgorithm()));
			mac.init(keySpec);
		} catch (Exception e) {
		}
		final String message = new StringBuilder(secret).append("app_key").append(appKey).append("timestamp").append(timestamp).append(
				secret).toString();
		final byte[] hashBytes = mac.doFinal(message.getBytes());
		return Hex.encodeHexString(hashBytes).toUpperCase();
	}

	public boolean init(String appKey, String secret) {
		boolean success = false;

		// Both cookies are rewritten when either one is absent. If both are present, nothing is
		// written and the result stays false.
		if (ServletUtil.getCookie(request, SIGN) == null || ServletUtil.getCookie(request, TIMESTAMP) == null) {
			final String domain = request.getServerName();
			final String timestamp = generateTimestamp();
			final String sign = generateSign(appKey, secret, timestamp);

			final Cookie signCookie = new Cookie(SIGN, sign);
			final Cookie timestampCookie = new Cookie(TIMESTAMP, timestamp);

			signCookie.setDomain(domain);
			signCookie.setMaxAge(DEFAULT_COOKIE_MAX_AGE);

			timestampCookie.setDomain(domain);
			timestampCookie.setMaxAge(DEFAULT_COOKIE_MAX_AGE);

			response.addCookie(signCookie);
			response.addCookie(timestampCookie);

			success = true;
		}

		// These entries are written whether or not new cookies were issued.
		context.put("appKey", appKey);
		context.put(INIT_CONTEXT_NAME, true);

		return success;
	}

}
