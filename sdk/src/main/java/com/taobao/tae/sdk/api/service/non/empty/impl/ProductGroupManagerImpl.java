/*
 * Stands in for a product group service: every query ignores its arguments and returns the same
 * one-element list built when the instance is created, holding a group with ID 2 whose parent ID
 * is 1.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "productGroupManager")
public class ProductGroupManagerImpl implements ProductGroupManager {
	/**
	 * Fixed-size list shared by all callers; add or remove throws UnsupportedOperationException,
	 * and changes to its element show in every later query.
	 */
	public List<ProductGroupDTO> list = createProductGroup();

	/* (non-Javadoc)
	 * @see com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager#queryProductGroupById(java.lang.Long[])
	 */
	@Override
	public List<ProductGroupDTO> queryProductGroupById(Long[] productGroupId) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager#querySubProductGroupById(java.lang.Long)
	 */
	@Override
	public List<ProductGroupDTO> querySubProductGroupById(Long productGroupId) {
		return this.list;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager#queryAll()
	 */
	@Override
	public List<ProductGroupDTO> queryAll() {
		return this.list;
	}

	/**
	 * Only the child group is built; the group its parent ID points to is not in the list.
	 */
	private List<ProductGroupDTO> createProductGroup() {
			ProductGroupDTO child1ProductGroupDTO = new ProductGroupDTO();
			child1ProductGroupDTO.setId(2L);
			child1ProductGroupDTO.setName("child1");
			child1ProductGroupDTO.setUserId(1L);
			child1ProductGroupDTO.setParentId(1L);
			child1ProductGroupDTO.setDescription("child1 product group");
		return Arrays.asList(child1ProductGroupDTO);
	}
}
