/* Stand-in for the Diamond configuration centre client (a server that can't be had here): one data id of one group. */
package com.taobao.diamond.manager;

public interface DiamondManager {

	/** The content of the data id, or null when there is none. */
	String getAvailableConfigureInfomation(long timeout);
}
