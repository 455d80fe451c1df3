/* Stand-in for the Diamond configuration centre client (a server that can't be had here): reads a data id and has its listener hear of new contents. */
package com.taobao.diamond.manager.impl;

import java.io.IOException;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.BaseStoneSubManager;
import com.taobao.diamond.manager.ManagerListener;

public class DefaultBaseStoneSubManager implements BaseStoneSubManager {

	private final String dataId;
	private final String group;

	public DefaultBaseStoneSubManager(String dataId, String group, ManagerListener managerListener) {
		this.dataId = dataId;
		this.group = group;
		setManagerListener(managerListener);
	}

	@Override
	public void setManagerListener(ManagerListener managerListener) {
		if (managerListener != null) {
			Diamond.addListener(dataId, group, managerListener);
		}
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
