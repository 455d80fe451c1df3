/*
 * Serves the item component in two ways: it pages through the shop's items by category or keyword
 * via ItemDAO, and it manages a selection of item ids that is kept in a data file through
 * ItemComponentDataFileOperator. Selected ids are read back with parserItems, and each is turned
 * into an item by ItemDAO.findById. Reads therefore see whatever saveChooesedItems and deleteItems
 * last wrote under the same file and paramName.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.dao.ShopCategoryDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.manager.ItemComponentManager;
import com.taobao.tae.sdk.model.PageNavigator;
import com.taobao.tae.sdk.util.ItemComponentDataFileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("itemComponentManager")
public class ItemComponentManagerImpl extends BaseManager implements ItemComponentManager {
	private static Logger logger = Logger.getLogger(ItemComponentManagerImpl.class);
	
	@Autowired
    private ItemDAO itemDAO;
    @Autowired
    private ShopCategoryDAO shopCategoryDAO;
    
    /**
     * 查询店铺下按分类进行索引
     */
	@Override
	public PageNavigator<OpenItemDO> queryItemByCategory(
			int  categoryId, int pageNo, int count) {
		// Page numbers start at 1. A page number or page size below 1 yields an empty navigator
		// without calling the DAO; the keyword and chosen-item queries apply the same check.
		if(pageNo < 1 || count < 1){
			return new PageNavigator<OpenItemDO>();
		}
		// Items are limited to those of the current shop owner's user id.
		PageNavigator<OpenItemDO> itemLst = itemDAO.queryItemByCategory(categoryId, getCurrentShopOwner().getId(), pageNo, count);
		return itemLst;
	}

    /**
     * 按keyword进行查询
     */
	@Override
	public PageNavigator<OpenItemDO> queryItemByKeywork(int categoryId,
			String keyword, int pageNo, int count) {
		if(pageNo < 1 || count < 1){
			return new PageNavigator<OpenItemDO>();
		}
		PageNavigator<OpenItemDO> itemLst = itemDAO.queryItemByKeyword(categoryId, getCurrentShopOwner().getId(),
				keyword, pageNo, count);
		return itemLst;
	}


	@Override
	public PageNavigator<OpenItemDO> queryChooesedItems(File dataFile, int pageNo,
			int count, String paramName) {
		if(pageNo < 1 || count < 1){
			return new PageNavigator<OpenItemDO>();
		}
		List<String> itemIds = parserItems(dataFile, paramName);
		if(itemIds != null && !itemIds.isEmpty()){
			List<OpenItemDO> result = new ArrayList<OpenItemDO>();
			
			// Example: pageNo 2 and count 10 over 25 stored ids start at index 10. Ids whose item
			// is not found are skipped and the loop reads on, so a page can take ids from beyond
			// its own slice to fill up to count.
			int startIndex = (pageNo - 1) * count;
			
			for(;startIndex < itemIds.size() && result.size() < count; startIndex++){
				OpenItemDO temp = itemDAO.findById(Long.valueOf(itemIds.get(startIndex)));
				if(temp != null){
					result.add(temp);
				}
			}
			// The page total and total count are based on the stored ids, whether their items were
			// found or not. With 25 ids and count 10, pageTotal gives 3.
			return new PageNavigator<OpenItemDO>(result, pageTotal(itemIds.size(), count), pageNo, itemIds.size());
		}
		return new PageNavigator<OpenItemDO>();
	}
	
	
	
	/**
	 * 保存选择的宝贝
	 */
	@Override
	public void saveChooesedItems(File dateFile, String[] itemIds, String paramName) {
		ItemComponentDataFileOperator.saveItemIdsToDataFile(dateFile, itemIds, paramName);
	}


	@Override
	public List<OpenItemDO> queryAllChooesedItems(File dataFile,
			String paramName) {

		List<String> itemIds = parserItems(dataFile, paramName);
		List<OpenItemDO> result = new ArrayList<OpenItemDO>();
		// Each stored id must parse as a long, or Long.valueOf throws NumberFormatException.
		// Missing items are dropped, and the rest keep their stored order.
		for(int i=0; i<itemIds.size(); i++){
			OpenItemDO temp = itemDAO.findById(Long.valueOf(itemIds.get(i)));
			if(temp != null){
				result.add(temp);
			}
		}
		return result;
	}
	
	private List<String> parserItems(File dataFile, String paramName){
		return ItemComponentDataFileOperator.parserItemIdsFromDataFile(dataFile, paramName);
	}

	private int pageTotal(int allCounts, int pagesize){
		// Rounds up: 25 items at 10 per page leave a remainder of 5, giving 3 pages. 20 items give
		// exactly 2, and 0 items give 0.
		if(allCounts%pagesize > 0){
			return (allCounts / pagesize) + 1;
		}
		return allCounts / pagesize;
	}

	/**
	 * 查询本店所有的自定义分类
	 */
	@Override
	public List<OpenShopCategoryDO> queryAllShopCategories() {
		// Categories are looked up by the current shop's id, not by the owner's user id.
		return shopCategoryDAO.findByShopId(getCurrentShop().getId());
	}


	@Override
	public void deleteItems(File dataFile, String[] itemIds, String paramName) {
		ItemComponentDataFileOperator.deleteItems(dataFile, itemIds, paramName);
	}


}
