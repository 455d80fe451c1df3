/*
 * Returns the friend links of the shop owner bound to the current request, reading them from
 * friendLinkDAO by the owner's user id. The class is registered as a Spring bean and marked with
 * @OpenService.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.openservice.service.FriendLinkManager;
import com.taobao.tae.sdk.dao.FriendLinkDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@OpenService
@Service("friendLinkManager")
public class FriendLinkManagerImpl extends BaseManager implements FriendLinkManager {
	@Resource(name="friendLinkDAO")
	private FriendLinkDAO friendLinkDAO;
	
	@Override
	public List<OpenFriendLinkDO> queryAllLinks() {
		OpenUserDO user = getCurrentShopOwner();
		
		// With no current shop owner, an empty mutable list comes back, so callers never get null
		// here.
		if (user == null) {
			return new ArrayList<OpenFriendLinkDO>();
		}
		return friendLinkDAO.findAllLinksByUserId(user.getId());
	}

}
