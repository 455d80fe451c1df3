/*
 * Placeholder ProductGroupManager registered under the resource name "productGroupManager". Each
 * query ignores its arguments and returns the immutable empty list, so no product groups are ever
 * found.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "productGroupManager")
public class ProductGroupManagerImpl implements ProductGroupManager {

    @Override
    public List<ProductGroupDTO> queryProductGroupById(Long[] productGroupId) {
        // A null or empty ID array still yields an empty list, not an exception.
        return Collections.emptyList();
    }

    @Override
    public List<ProductGroupDTO> querySubProductGroupById(Long productGroupId) {
        return Collections.emptyList();
    }

    @Override
    public List<ProductGroupDTO> queryAll() {
        return Collections.emptyList();
    }

}
