/*
 * Placeholder ItemManager registered under the resource name "itemManager". Every list query
 * returns an empty list, and the single-item and paged queries return null, whatever arguments are
 * passed.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.PageNavigator;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ItemManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "itemManager")
public class ItemManagerImpl implements ItemManager {

    @Override
    public List<ItemDTO> queryByUserId(String sortType, Integer count) {
        // Collections.emptyList is immutable, so a caller adding to the result gets an
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<ItemDTO> queryByIds(Long[] ids, String sortType) {
        return Collections.emptyList();
    }

    @Override
    public ItemDTO queryById(Long productId) {
        // The result is null rather than an empty DTO, so callers must check it before
        // dereferencing.
        return null;
    }

    @Override
    public List<ItemDTO> queryByProductGroup(Long productGroupId, String sortType, Integer count) {
        return Collections.emptyList();
    }

    @Override
    public List<ItemDTO> queryByKeywords(String[] keyword, String sortType, Integer count) {
        return Collections.emptyList();
    }

    @Override
    public PageNavigator<ItemDTO> queryByProductGroupForPageNavigator(Long productGroupId, String sortType, Integer count, Integer pageCount) {
        // Paged lookups return null too, not an empty navigator.
        return null;
    }

}
