package com.taobao.tae.design.rules.util;

import com.taobao.commons.lang.StringUtil;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class Md5Encrypter {

	private Md5Encrypter() {
	}

	public static String md5(String source) {
		return StringUtil.md5(source);
	}
}
