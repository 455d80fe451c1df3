/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): the current user. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;

public interface UserManager {

	UserDTO queryCurrentUser();
}
