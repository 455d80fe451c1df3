/* Stand-in for the platform's statistics log (not in this repository): each count or value goes to the log of this class. */
package com.taobao.tae.strategy.stats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaeStatLog {

	private static final Logger LOGGER = LoggerFactory.getLogger(TaeStatLog.class);

	private TaeStatLog() {
	}

	public static void addStat(Object context, String key1, String key2, String key3) {
		LOGGER.info("{} {} {} 1", key1, key2, key3);
	}

	public static void addStatValue2(Object context, String key1, String key2, String key3, long value) {
		LOGGER.info("{} {} {} 1 {}", key1, key2, key3, value);
	}
}
