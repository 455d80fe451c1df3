/*
 * Serves a friend-link list built once at construction from a single link and returns that same
 * shared list on every queryAllLinks call.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;
import com.taobao.tae.openservice.service.FriendLinkManager;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "friendLinkManager")
public class FriendLinkManagerImpl implements FriendLinkManager {
	private final List<OpenFriendLinkDO> openFriendLinksList;
	
	public FriendLinkManagerImpl() {
		// Arrays.asList gives a fixed-size list, so callers can replace its element, but add or
		// remove throws UnsupportedOperationException.
		openFriendLinksList = Arrays.asList(createOpenFriendLink());
	}

	public List<OpenFriendLinkDO> queryAllLinks() {
		return openFriendLinksList;
	}
	
	OpenFriendLinkDO createOpenFriendLink() {
		OpenFriendLinkDO openFriendLink = new OpenFriendLinkDO();
		openFriendLink.setId(1);
		openFriendLink.setTitle("Friend Link");
		openFriendLink.setUrl("http://www.taobao.com");
		openFriendLink.setUserId(1L);
		return openFriendLink;
	}
}
