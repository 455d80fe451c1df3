/*
 * Answers item and SKU queries for the shop owner bound to the current request. Item lookups go to
 * ItemDAO keyed by the owner's user id, and the string-id variants convert their ids and call the
 * Long versions. A single-item lookup returns a shared placeholder item when the id is unknown,
 * and null when the item belongs to someone else or there is no owner. SKU lists come from
 * ItemSkuDAO, and the remaining methods turn such lists into distinct property names, values or
 * picture URLs.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.ItemConstants;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenItemSkuDO;
import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.openservice.service.ItemManager;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.dao.ItemSkuDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("itemManager")
public class ItemManagerImpl extends BaseManager implements ItemManager {
	
	/**
	 * One static placeholder is returned for every unknown id, so all callers get the same object.
	 * It has exist set to false, zero counts and price, and id 0.
	 */
	private static final OpenItemDO ITEM_DO = new OpenItemDO();
	
	@Autowired
	private ItemDAO itemDAO;

	@Autowired
	private ItemSkuDAO itemSkuDAO;
	static{
		ITEM_DO.setExist(false);
		ITEM_DO.setTitle("此宝贝不存在");
		ITEM_DO.setCollectedCount(0);
		ITEM_DO.setPrice(0.0);
		ITEM_DO.setSoldCount(0);
		ITEM_DO.setPicUrl("http://img01.taobaocdn.com/tps/i1/T1Gg8YXhpGXXXXXXXX-320-320.png");
		ITEM_DO.setId(0l);
	}
	
    
    @Override
    public List<OpenItemDO> queryByIds(Long[] idList, String sortType) {
        OpenUserDO user = getCurrentShopOwner();
        // Without a current shop owner, the result is an immutable empty list.
        if (user == null) {
            return Collections.emptyList();
        }
        
        return itemDAO.queryByIds(user.getId(), idList, sortType);
    }
    
    /**
     * 注意：找不到的宝贝也会返回，这里返回的是“此宝贝不存在”
     */
    @Nullable
    @Override
    public OpenItemDO queryById(Long id) {
        // The existence check comes before the owner check, so an unknown id yields the
        // placeholder even when no shop owner is set.
        OpenItemDO item = itemDAO.findById(id);
        
        if (item == null){
            return ITEM_DO;
        }

        OpenUserDO user = getCurrentShopOwner();
        if (user == null) {
            return null;
        }

        // A found item is returned only to its owner; an item of another user gives null.
        if (user.getId().equals(item.getOwnerId())){
            return item;
        }
        
        return  null;
    }

    @Override
    public List<OpenItemDO> queryByCategory(
            Integer catId, String sortType, Integer count) {
        OpenUserDO user = getCurrentShopOwner();
        if (user == null) {
            return new ArrayList<OpenItemDO>();
        }
        
        // catId, sortType and count go to the DAO unchanged.
        List<OpenItemDO> items = itemDAO.queryByCategory(user.getId(), catId, sortType, count);
        
        return items;
    }

    @Override
    public List<OpenItemDO> queryByKeyword(String keyword, String sortType,
            Integer count) {
        
        OpenUserDO user = getCurrentShopOwner();
        if (user == null) {
            return new ArrayList<OpenItemDO>();
        }
        
        List<OpenItemDO> items = itemDAO.queryByKeyword(user.getId(), keyword, sortType, count);
        
        return items;
    }
    
    /**
     * A null, negative or too large count becomes ItemConstants.QUERY_MAX_COUNT. Zero and values
     * up to the maximum pass through unchanged.
     */
    private Integer adaptCount(Integer count){
        if (count == null ||
                count > ItemConstants.QUERY_MAX_COUNT ||
                count < 0){
            count = ItemConstants.QUERY_MAX_COUNT;
        }
        
        return count;
    }
    
    /**
     * Keeps the first count items. With count 5 and 8 items, the first 5 are copied into a new
     * list; a list no longer than count is returned as is.
     */
    private List<OpenItemDO> filterItems(List<OpenItemDO> items, Integer count){
        count = adaptCount(count);
        
        if (items.size() > count) {
            List<OpenItemDO> temp = new ArrayList<OpenItemDO>();
            
            for (int i = 0; i < count; i++) {
                temp.add(items.get(i));
            }
            
            return temp;
        }
        else{
            return items;
        }
    }

    public List<OpenItemDO> queryByStringIds(String[] idList, String sortType) {
        // Unlike queryByIds(String[]), every entry must parse, so a non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        Long[] ids = new Long[idList.length];
        
        for(int i = 0; i < idList.length; i++){
            ids[i] = Long.parseLong(idList[i]);
        }
        
        return queryByIds(ids, sortType);
    }

    @Override
    public OpenItemDO queryById(String id) {
        // isNumeric is false for null and empty strings, so these give null. A digit string too
        // long for a long still makes parseLong throw.
        if (StringUtils.isNumeric(id)){
            return queryById(Long.parseLong(id));
        }
        else{
            return null;
        }
    }

    @Override
    public List<OpenItemDO> queryByIds(String[] idList, String sortType) {
        // A null array is treated as empty and returns an immutable empty list.
        int size = idList == null ? 0 : idList.length;
        
        if (size < 1){
            return Collections.emptyList();
        }
        
        Long[] ids = new Long[size];
        
        for (int i = 0; i < size; i++) {
            String idString = idList[i];
            // Non-numeric entries become -1 rather than being dropped, so the array keeps the
            // length and positions of the input.
            Long id = -1L;
            
            if (StringUtils.isNumeric(idString)) {
                id = Long.valueOf(idString);
            }
            
            ids[i] = id;
        }
        
        return queryByIds(ids, sortType);
    }

    /** The local shop data holds no promotions, so no item belongs to one. */
    @Override
    public List<OpenItemDO> queryByPromotionId(Long promotionId, String sortType, Integer count) {
        return Collections.emptyList();
    }

    @Override
    public List<OpenItemDO> queryByPromotionId(String promotionId, String sortType, Integer count) {
        return Collections.emptyList();
    }

    /** The SKUs of each item, in the order of the items. */
    @Override
    public List<List<OpenItemSkuDO>> queryOpenSkuDOListByOpenItemDOList(List<OpenItemDO> items) {
        List<Long> ids = new ArrayList<Long>();
        // A null item list gives an empty id list, which is still passed to the DAO.
        if (items != null) {
            for (OpenItemDO item : items) {
                ids.add(item.getId());
            }
        }
        return itemSkuDAO.queryByItemIDList(ids);
    }

    /** The property names of the SKUs (colour, size, ...), each once, in the order first met. */
    @Override
    public List<String> getSkuProperties(List<OpenItemSkuDO> skus) {
        return getSkuTexts(skus, null);
    }

    /** The values that the SKUs give the property, each once. */
    @Override
    public List<String> getSkuPropertyValues(List<OpenItemSkuDO> skus, String property) {
        return StringUtils.isBlank(property) ? Collections.<String>emptyList() : getSkuTexts(skus, property);
    }

    private List<String> getSkuTexts(List<OpenItemSkuDO> skus, String property) {
        List<String> texts = new ArrayList<String>();
        // A null SKU list is read as empty.
        for (OpenItemSkuDO sku : skus == null ? Collections.<OpenItemSkuDO>emptyList() : skus) {
            if (sku.getOpenItemSkuPropertiesDOList() != null) {
                for (OpenItemSkuPropertiesDO skuProperty : sku.getOpenItemSkuPropertiesDOList()) {
                    // With property null, the name of each SKU property is collected; otherwise
                    // only the value text of properties whose name equals the given one. Example:
                    // SKUs (colour red, size M) and (colour blue, size M) give [colour, size], and
                    // for "size" give [M].
                    String text = property == null ? skuProperty.getPropertyText()
                            : property.equals(skuProperty.getPropertyText()) ? skuProperty.getValueText() : null;
                    // contains keeps the first occurrence and drops repeats, so the order is that
                    // of first appearance.
                    if (text != null && !texts.contains(text)) {
                        texts.add(text);
                    }
                }
            }
        }
        return texts;
    }

    /** The pictures of the SKUs in the given size, each once. */
    @Override
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus, String width, String height) {
        List<String> pictures = new ArrayList<String>();
        for (OpenItemSkuDO sku : skus == null ? Collections.<OpenItemSkuDO>emptyList() : skus) {
            // width and height are passed to the SKU unchanged. The overloads below pass null for
            // both, or one value for both.
            String picture = sku.getPropertyImageUrl(width, height);
            // Blank URLs and repeats are skipped.
            if (StringUtils.isNotBlank(picture) && !pictures.contains(picture)) {
                pictures.add(picture);
            }
        }
        return pictures;
    }

    @Override
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus) {
        return getSkuPropertyPics(skus, null, null);
    }

    @Override
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus, String widthAndHeight) {
        return getSkuPropertyPics(skus, widthAndHeight, widthAndHeight);
    }
}
