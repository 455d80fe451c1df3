/* Stand-in for the Diamond configuration centre client (a server that can't be had here): hears of new content of a data id, on its executor when it has one. */
package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

public interface ManagerListener {

	Executor getExecutor();

	void receiveConfigInfo(String configInfo);
}
