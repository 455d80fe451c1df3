/*
 * Serves the item-picker component: it pages items by product group or keyword through ItemDAO for
 * the current shop owner. It also reads, saves and deletes chosen item ids kept in a data file
 * under a parameter name. Paged methods share one guard: a page number or page size below 1 yields
 * an empty PageNavigator without touching the DAO. Chosen items are resolved one id at a time
 * through ItemDAO.queryById, and ids with no matching item are skipped.
 */
package com.taobao.tae.sdk.manager.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.dao.ProductGroupDAO;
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
public class ItemComponentManagerImpl  extends BaseManager implements ItemComponentManager{

	private static Logger logger = Logger.getLogger(ItemComponentManagerImpl.class);
		    
	@Autowired
	private ItemDAO itemDAO;
	
	@Autowired
	private ProductGroupDAO productGroupDAO;
	
    @Override
    public PageNavigator<ItemDTO> queryItemByGroupId(Long groupId,int pageNo,int count){
    	PageNavigator<ItemDTO> pageNavigator;
    	// Guard that also keeps pageTotal from dividing by zero in queryChooesedItems.
    	if(pageNo<1||count<1){
    		pageNavigator=new PageNavigator<ItemDTO>();
    	}else{
    		// The sort argument is null, so the DAO gets no sort type.
    		pageNavigator=itemDAO.queryByProductGroupForPageNavigator(groupId, getCurrentShopOwner().getId(), null, pageNo, count);
    	}
    	return pageNavigator;
    	
    }
    
    @Override
    public PageNavigator<ItemDTO> queryItemByKeywork(String[] keyword,int pageNo,int count){
    	PageNavigator<ItemDTO> pageNavigator;
    	if(pageNo<1||count<1){
    		pageNavigator=new PageNavigator<ItemDTO>();
    	}else{
    		pageNavigator=itemDAO.queryByKeywordsForPageNavigator(getCurrentShopOwner().getId(), keyword, null, pageNo, count);
    	}
    	return pageNavigator;
    }
    
    @Override
    public PageNavigator<ItemDTO> queryChooesedItems(File dataFile,int pageNo,int count, String paramName){
    	PageNavigator<ItemDTO> pageNavigator;
    	if(pageNo<1||count<1){
    		pageNavigator=new PageNavigator<ItemDTO>();
    	}else{
    		
    		// Ids come back as strings and are parsed with Long.valueOf, so each stored id must be
    		// numeric.
    		List<String> itemIds = parserItems(dataFile, paramName);
    		if(itemIds==null||itemIds.isEmpty()){
    			pageNavigator=new PageNavigator<ItemDTO>();
    			return pageNavigator;
    		}
    		List<ItemDTO> result=new ArrayList<ItemDTO>();
    	
    		// Starts at the page's first index, e.g. pageNo 3 and count 10 start at index 20. Ids
    		// that resolve to no item are skipped and scanning continues past index 29 until 10
    		// items are found or the ids run out.
    		for(int i=(pageNo-1)*count;i<itemIds.size()&&result.size()<count;i++){
    			ItemDTO item=itemDAO.queryById(Long.valueOf(itemIds.get(i)));
    			if(item!=null){
    				result.add(item);
    			}
    		}
    		// Page total and total count are based on the number of stored ids, not on how many of
    		// them resolved to items.
    		pageNavigator=new PageNavigator<ItemDTO>(result, pageTotal(itemIds.size(), count),pageNo,itemIds.size());
    	}
    	return pageNavigator;
    }
    
    @Override
    public void saveChooesedItems(File dateFile, String[] itemIds, String paramName){
    	ItemComponentDataFileOperator.saveItemIdsToDataFile(dateFile, itemIds, paramName);
    }
    
    @Override
    public List<ItemDTO> queryAllChooesedItems(File dataFile,String paramName){
    	// Unlike the paged query, there is no empty-list shortcut: every stored id is looked up in
    	// order.
    	List<String> itemIds = parserItems(dataFile, paramName);
    	List<ItemDTO> result=new ArrayList<ItemDTO>();
    
    	for(int i=0;i<itemIds.size();i++){
			ItemDTO item=itemDAO.queryById(Long.valueOf(itemIds.get(i)));
			if(item!=null){
				result.add(item);
			}
		}
    	return result;
    }
    
    
    private List<String> parserItems(File dataFile, String paramName){
    	return ItemComponentDataFileOperator.parserItemIdsFromDataFile(dataFile, paramName);
    }
    
    /**
     * Ceiling division: 25 items with page size 10 gives 25/10+1 = 3, and 20 items gives 2.
     * pagesize must be positive, which the callers' count guard ensures.
     */
    private int pageTotal(int allCounts,int pagesize){
    	if(allCounts%pagesize>0){
    		return allCounts/pagesize+1;
    	}else{
    		return allCounts/pagesize;
    	}
    }
    @Override
    public List<ProductGroupDTO> queryAllProductGroups(){
    	// Owner is taken from the current shop's user id, not from getCurrentShopOwner as in the
    	// item queries.
    	return productGroupDAO.queryAll(getCurrentShop().getUserId());
    }
    
    @Override
    public void deleteItems(File dataFile, String[] deleteItemIds, String paramName){
    	ItemComponentDataFileOperator.deleteItems(dataFile, deleteItemIds, paramName);
    }

}
