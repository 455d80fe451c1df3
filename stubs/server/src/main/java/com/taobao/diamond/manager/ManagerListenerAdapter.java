/* Stand-in for the Diamond configuration centre client (a server that can't be had here): a listener to extend. */
package com.taobao.diamond.manager;

public abstract class ManagerListenerAdapter implements ManagerListener {
}
