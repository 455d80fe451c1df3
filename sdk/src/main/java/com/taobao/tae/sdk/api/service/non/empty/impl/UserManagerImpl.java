/*
 * Stands in for a user service: queryCurrentUser builds a new sample user with ID 1 on every call,
 * with the registration date set to the moment of the call, so no instance is shared.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.UserManager;

import java.util.Date;

import javax.annotation.Resource;

@Resource(name = "userManager")
public class UserManagerImpl implements UserManager {
	@Override
	public UserDTO queryCurrentUser() {
		return createUser();
	}

	private UserDTO createUser() {
		UserDTO userDTO = new UserDTO();
		userDTO.setId(1L);
		userDTO.setFirstName("sample");
		userDTO.setLastName("user");
		userDTO.setProvince("hunan");
		userDTO.setCountry("cn");
		userDTO.setRegistrationDate(new Date());
		userDTO.setCity("changsha");
		return userDTO;
	}
}
