/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): its start, which keeps the settings. */
package com.taobao.ma.core;

import com.taobao.ma.common.config.MaConfig;

public final class Ma {

	private static volatile MaConfig config;

	private Ma() {
	}

	public static void init(MaConfig maConfig) {
		config = maConfig;
	}

	public static MaConfig getConfig() {
		return config;
	}
}
