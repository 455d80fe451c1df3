/*
 * Supplies the next link id as a long, and the call may throw any Exception.
 */
package com.taobao.tae;

public interface SelfLinkService {
	
	public long getNextLinkId() throws Exception ;
	
}
