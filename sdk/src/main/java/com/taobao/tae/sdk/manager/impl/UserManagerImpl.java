/*
 * Returns the current shop owner's user record as an open service by passing the owner id straight
 * to UserDAO.
 */
package com.taobao.tae.sdk.manager.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.UserManager;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("userManager")
public class UserManagerImpl extends BaseManager implements UserManager {

	@Autowired
	private UserDAO userDAO;
	
	public UserDTO queryCurrentUser() {
		// Unlike the other managers, no null or non-positive check is applied to the owner id
		// before the DAO call.
		Long userId = getCurrentShopOwner().getId();
		return userDAO.queryUserInfoById(userId);
	}
}
