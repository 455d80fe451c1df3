package com.taobao.tae.design.rules.util;

import com.google.common.collect.Maps;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.DiamondManager;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.impl.DefaultDiamondManager;
import com.taobao.tae.sdk.api.config.Configs;

import java.io.IOException;
import java.util.concurrent.ConcurrentMap;

/**
 * One Diamond reader and one publisher per data id of the design rules' group.
 */
public final class DiamondUtil {

	private static final ConcurrentMap<String, DiamondManager> diamondManagersMap = Maps.newConcurrentMap();

	private static final ConcurrentMap<String, Publisher> publishersMap = Maps.newConcurrentMap();

	private DiamondUtil() {
	}

	/** The reader of the data id; the listener of the first call hears of its new contents. */
	public static DiamondManager createDiamondManagerIfAbsent(String dataId, ManagerListener managerListener) {
		return diamondManagersMap.computeIfAbsent(dataId,
				key -> new DefaultDiamondManager(Configs.getDesignRulesDiamondGroupId(), key, managerListener));
	}

	public static Publisher createBaseStonePubManagerIfAbsent(String dataId) {
		return publishersMap.computeIfAbsent(dataId, Publisher::new);
	}

	/** Publishes the contents of one data id. */
	public static class Publisher {

		private final String dataId;

		Publisher(String dataId) {
			this.dataId = dataId;
		}

		public void publishAll(String content) {
			try {
				Diamond.publish(dataId, Configs.getDesignRulesDiamondGroupId(), content);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void syncPublishAll(String content) {
			publishAll(content);
		}

		public void unpublish() {
			try {
				Diamond.unpublish(dataId, Configs.getDesignRulesDiamondGroupId());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
