/*
 * Stands in for an item query service by returning one fixed sample item, whatever the arguments.
 * One sample is built when the instance is created and is shared by every list query and by the
 * paged query. queryById builds a fresh copy on each call, so changes a caller makes to the shared
 * item show in later list results but not in queryById.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.PageNavigator;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ItemManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

@Resource(name = "itemManager")
public class ItemManagerImpl implements ItemManager {
	/**
	 * Fixed-size list: set works, but add or remove throws UnsupportedOperationException.
	 * createItem can run during field initialization because it reads no instance fields.
	 */
	public List<ItemDTO> list = Arrays.asList(createItem());

	@Override
	public List<ItemDTO> queryByUserId(String sortType, Integer count) {
		return this.list;
	}

	@Override
	public List<ItemDTO> queryByIds(Long[] ids, String sortType) {
		return this.list;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ItemManager#queryById(java.lang.Long)
	 */
	@Override
	public ItemDTO queryById(Long productId) {
		return createItem();
	}

	@Override
	public List<ItemDTO> queryByProductGroup(Long productGroupId, String sortType, Integer count) {
		return this.list;
	}

	@Override
	public List<ItemDTO> queryByKeywords(String[] keyword, String sortType, Integer count) {
		return this.list;
	}

	@Override
	public PageNavigator<ItemDTO> queryByProductGroupForPageNavigator(Long productGroupId, String sortType,
			Integer count, Integer pageCount) {
		// Wraps the same shared list; the three numbers are always 1 and do not depend on count or
		// pageCount.
		return new PageNavigator<ItemDTO>(this.list, 1, 1, 1);
	}
	
	public ItemDTO createItem() {
		ItemDTO productDTO = new ItemDTO();
		productDTO.setId(1L);
		List<String> keywords = new ArrayList<String>();
		keywords.add("aa");
		keywords.add("bb");
		keywords.add("cc");
		productDTO.setKeyword(keywords);
		List<Long> groupIds = new ArrayList<Long>();
		groupIds.add(1L);
		groupIds.add(2L);
		productDTO.setGroupId(groupIds);
		productDTO.setTitle("2013 winter woolen overcoat outerwear women's solid color sheep trophonema woolen medium-long");
		productDTO.setUserId(1L);
		productDTO.setDetailUrl("http://www.aliexpress.com/store/product/auto-test-product/402172_1575463446.html");
		productDTO.setPicUrl("http://i00.i.aliimg.com/wsphoto/v0/1575463446/auto_test_product.jpg_200x200.jpg");
		productDTO.setMaxPrice(9999.99);
		productDTO.setMinPrice(9999.99);
		productDTO.setCollectedCount(0);
		productDTO.setSoldCount(5);
		productDTO.setCommentCount(5);
		productDTO.setIslot(false);
		productDTO.setLotNum(2);
		productDTO.setPiecePrice(9999.99);
		productDTO.setProductPieceUnit("piece");
		productDTO.setProductUnit("pieces");
		productDTO.setIsPromProduct(true);
		productDTO.setPromPiecePrice(9999.99);
		productDTO.setDiscount(8);
		// parse(String) reads only as far as the pattern needs, so the trailing fractional seconds
		// are ignored; if parsing failed, the creation time would stay the current time set just
		// before.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse("2013-12-27 16:13:45.124");
		} catch (ParseException e) {
				e.printStackTrace();
		}
		productDTO.setGmtCreate(date);
		return productDTO;
	}

}
