/*
 * Declares one query that returns every friend link as domain objects.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;

import java.util.List;

public interface FriendLinkManager{

	public List<OpenFriendLinkDO> queryAllLinks();
	
}
