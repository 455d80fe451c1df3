/*
 * Exposes item queries for the current shop owner as an open service, checking arguments before
 * delegating to ItemDAO. The owner id comes from BaseManager.getCurrentShopOwner, and the
 * single-item and id-list queries do not use it. Invalid input mostly returns null, except
 * queryByIds, which returns an empty list. Result sizes are capped at 50 and keyword lists at 10.
 */
package com.taobao.tae.sdk.manager.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.PageNavigator;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ItemManager;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("itemManager")
public class ItemManagerImpl extends BaseManager implements ItemManager{

	@Autowired
	private ItemDAO itemDAO;
		
	public List<ItemDTO> queryByUserId(String sortType, Integer count) {
		Long userId = getCurrentShopOwner().getId();
		// A missing or non-positive owner id returns null rather than an empty list.
		if (userId==null||userId<=0) {
			return null;
		}
		// Requests above 50 are capped, e.g. 80 becomes 50.
		if (count > 50) {
			count = 50;
		}
		return itemDAO.queryByUserId(userId, sortType, count);
	}

	public List<ItemDTO> queryByIds(Long[] ids, String sortType) {
		if (ids==null||ids.length<=0) {
			return Collections.emptyList();
		}
		if (ids.length>50) {
			// Only the first 50 ids are kept, in their given order.
			ids = (Long[]) ArrayUtils.subarray(ids, 0, 50);
		}
		
		return itemDAO.queryByIds(ids, sortType);
	}

	public ItemDTO queryById(Long productId) {
        if (productId==null||productId<=0) {
			return null;
		}
		return itemDAO.queryById(productId);
	}

	public List<ItemDTO> queryByProductGroup(Long productGroupId, String sortType,
			Integer count) {
		Long userId = getCurrentShopOwner().getId();
		if (userId==null||userId<=0) {
			return null;
		}
        // Group id 0 passes this check; only negative ids are rejected.
        if (productGroupId==null||productGroupId<0) {
			return null;
		}
		if (count > 50) {
			count = 50;
		}
		return itemDAO.queryByProductGroup(userId, productGroupId, sortType, count);
	}
	
	public List<ItemDTO> queryByKeywords(String[] keywords, String sortType,
			Integer count) {
		Long userId = getCurrentShopOwner().getId();
		if(userId==null||userId<=0){
			return null;
		}
		// The only count check here that rejects null or non-positive counts before capping.
		if(count==null||count<=0){
			return null;
		}
		if (count > 50) {
			count = 50;
		}
		if (keywords.length>10) {
			// Only the first 10 keywords are searched.
			keywords = (String[]) ArrayUtils.subarray(keywords, 0, 10);
		}
		return itemDAO.queryByKeywords(userId, keywords, sortType, count);
	}

	public PageNavigator<ItemDTO> queryByProductGroupForPageNavigator(
			Long productGroupId, String sortType, Integer count, Integer pageCount) {
		Long userId = getCurrentShopOwner().getId();
		if(userId==null||userId<=0){
			return null;
		}
		if(productGroupId==null||productGroupId<0){
			return null;
		}
		// pageCount must be positive; zero or negative returns null.
		if(pageCount==0||pageCount<0){
			return null;
		}		
		if(count==null||count<=0){
			return null;
		}else if (count > 50) {
			count = 50;
		}
		
		com.taobao.tae.sdk.model.PageNavigator<ItemDTO> items = itemDAO.queryByProductGroupForPageNavigator(userId, productGroupId, sortType, count, pageCount);
		// Converts the SDK-model navigator from the DAO into the service-domain PageNavigator,
		// passing the capped count along with the DAO's page number and total count.
		PageNavigator<ItemDTO> pageNavigator = new PageNavigator<ItemDTO>(items.getResult(), count, items.getPageNumber(), items.getAllCounts());
		
		return pageNavigator;
	}

	
   
}
