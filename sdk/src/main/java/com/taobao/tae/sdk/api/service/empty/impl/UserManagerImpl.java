/*
 * Placeholder UserManager registered as "userManager" that reports no current user.
 * queryCurrentUser always returns null, which callers must handle.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.UserManager;

import javax.annotation.Resource;

@Resource(name = "userManager")
public class UserManagerImpl implements UserManager {

    @Override
    public UserDTO queryCurrentUser() {
        return null;
    }

}
