/* Stand-in for the Diamond configuration centre client (a server that can't be had here): a listener to extend, told on the publishing thread. */
package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

public abstract class ManagerListenerAdapter implements ManagerListener {

	@Override
	public Executor getExecutor() {
		return null;
	}
}
