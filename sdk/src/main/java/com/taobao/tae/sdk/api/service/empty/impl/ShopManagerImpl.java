/*
 * Placeholder ShopManager registered as "shopManager" that reports no current shop.
 * queryCurrentShop always returns null, which callers must handle.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ShopManager;

import javax.annotation.Resource;

@Resource(name = "shopManager")
public class ShopManagerImpl implements ShopManager {

    @Override
    public ShopDTO queryCurrentShop() {
        return null;
    }

}
