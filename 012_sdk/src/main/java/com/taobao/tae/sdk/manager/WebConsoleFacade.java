/*
 * Declares console lookups of users and shops by id, listing a user's shops, and importing data
 * into the SDK database from a string.
 */
package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;

import java.util.List;

public interface WebConsoleFacade {

    List<UserDTO> queryAllUsers();

    List<ShopDTO> queryShopsByUser(long userId);

    UserDTO getUserById(long userId);

    ShopDTO getShopById(int shopId);

    void importDataToSdkDB(String importString);


}
