/*
 * Stand-in for the Diamond configuration centre client (a server that can't be had here): reads a
 * data id through Diamond and has its listener hear of each content published to it.
 */
package com.taobao.diamond.manager.impl;

import java.io.IOException;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.DiamondManager;
import com.taobao.diamond.manager.ManagerListener;

public class DefaultDiamondManager implements DiamondManager {

	private final String group;
	private final String dataId;

	public DefaultDiamondManager(String group, String dataId, ManagerListener managerListener) {
		this.group = group;
		this.dataId = dataId;
		Diamond.addListener(dataId, group, managerListener);
	}

	@Override
	public String getAvailableConfigureInfomation(long timeout) {
		try {
			return Diamond.getConfig(dataId, group, timeout);
		} catch (IOException e) {
			return null;
		}
	}
}
