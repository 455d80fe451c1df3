/* Stand-in for the Diamond configuration centre client (a server that can't be had here): a subscription to one data id. */
package com.taobao.diamond.manager;

public interface BaseStoneSubManager extends DiamondManager {

	void setManagerListener(ManagerListener managerListener);
}
