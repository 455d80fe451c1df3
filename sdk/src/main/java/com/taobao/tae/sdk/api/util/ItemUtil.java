/*
 * Fetches an item list as JSON from the item sync service for a user nick and turns it into
 * ItemDTO objects. getItemSyncServiceURL builds the service URL, getItemsList downloads and parses
 * the JSON into a read-only list, and getSDKUserItemsList sets an owner ID on each returned item.
 */
package com.taobao.tae.sdk.api.util;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.google.common.collect.Lists;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.BaseUtil;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.json.item.Item;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * 该类是商品自身相关的领域实用程序类。
 * 
 */
public class ItemUtil extends BaseUtil {

	/**
	 *默认的SDK商品同步服务URL。
	 */
	public static final String DEFAULT_ITEMS_LIST_SYNC_SERVICE_URL = getItemSyncServiceURL("example-nick");
	
	/**
	 * 当导入商品时，SDK采用的的店铺类目编号。
	 */
	public static final int SYNC_ITEM_SHOP_CATEGORY_ID = Integer.MAX_VALUE;
	
	
	/**
	 * 取得商品同步服务时需要的URL。
	 * 
	 * @param userNick 用户昵称
	 * @return 商品同步服务时需要的URL。
	 */
	@Nonnull
	public static String getItemSyncServiceURL(String userNick){

		// A blank nick falls back to the nick configured for the SDK.
		String actualUserNick = StringUtils.isNotBlank(userNick) 
			? userNick 
			: Configs.getUserNick();
		
		// The nick is URL-encoded as UTF-8 before it is placed into the configured URL pattern.
		return String.format(Configs.ITEMS_LIST_SYNC_URL_PATTERN, 
				HttpUtil.urlencode(actualUserNick, "UTF-8"));
		
	}
	
	/**
	 * 取得SDK用户的商品列表。
	 * @return SDK用户的商品列表
	 * 
	 */
	@Nonnull
	@ReadOnly
	public static List<ItemDTO> getSdkUserItemsList() {
		
		return getItemsList(Configs.getUserNick());
	}
	
	/**
	 * 取得指定用户的商品列表
	 * @param userNick 用户昵称
	 * @return List<ItemDTO>
	 */
	@Nonnull
	@ReadOnly
	public static List<ItemDTO> getItemsList(String userNick) {
				
		// Every failure, from download to JSON parsing, ends in the empty-list branch below.
		List<ItemDTO> itemsList=null;
		try {
			String itemSyncServiceURL =getItemSyncServiceURL(userNick);

			// A null second argument is passed through to ModuleUtil.getHttpContent.
			String itemsListJsonContent = ModuleUtil.getHttpContent(
					itemSyncServiceURL, null);
			//Json转换微为ItemDTO列表。
			itemsList = JacksonUtil.parseList(itemsListJsonContent, ItemDTO.class);

			//防止对List<ItemDTO> itemsList的修改
			itemsList = Collections.unmodifiableList(itemsList);
			
		} catch (Exception e) {
			//出现异常时，返回空集合
			itemsList = Collections.emptyList();
		}
		return itemsList;
	}
	
	/**
	 * 取得SDK用户的商品列表。
	 * @param userNick 用户昵称
	 * @param ownerId 所属用户ID
	 * @return SDK用户的商品列表
	 */
	@Nonnull
	public static List<ItemDTO> getSDKUserItemsList(String userNick,Long ownerId){
		
		// The fetched list is read-only, but the ItemDTO objects in it are the ones modified
		// below.
		List<ItemDTO> itemsList =getItemsList(userNick);
		
		int itemsListSize=itemsList.size();
		List<ItemDTO> openItemsList=Lists.newArrayListWithCapacity(itemsListSize);
		
		for (int i = 0; i < itemsListSize; i++) {
			ItemDTO openItem=itemsList.get(i);
			// Each item is changed in place, so the new owner ID is visible through the original
			// objects as well.
			openItem.setUserId(ownerId);//修改用户ID
			openItemsList.add(openItem);
		}
		
		return Collections.unmodifiableList(openItemsList);
		
	}
	
	
	 /**
	 * 将商品对象实例转换为ItemDTO实例。
	 * @param item 商品对象实例
	 * @return ItemDTO实例
	 * @throws NullPointerException
	 */
    public static ItemDTO convert(Item item) throws NullPointerException{
		
        ItemDTO openItem = new ItemDTO();
        
        //TODO 属性转换
        
		return openItem;
	}
}
