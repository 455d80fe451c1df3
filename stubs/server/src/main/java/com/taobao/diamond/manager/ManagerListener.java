/* Stand-in for the Diamond configuration centre client (a server that can't be had here): hears of new content of a data id. */
package com.taobao.diamond.manager;

public interface ManagerListener {

	void receiveConfigInfo(String configInfo);
}
