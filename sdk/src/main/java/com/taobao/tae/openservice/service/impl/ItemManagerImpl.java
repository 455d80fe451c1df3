/*
 * Answers item queries for the current shop. Keyword, category, promotion and ID lookups each
 * build a QueryAuctionDO, have their sort order set by initQueryAuctionWithOrderType, run through
 * the search engine in query or queryById, and turn every hit into an OpenItemDO with
 * convertToDCItemDO. Every search is limited to the seller's user ID from getCurrentShop, and that
 * shop's site ID chooses which sales field is used. SKU data takes a separate path: item IDs go to
 * the cached item query service, the results are put back in input order and mapped to
 * OpenItemSkuDO lists, and the getSku* helpers reduce those lists to distinct names, values and
 * image URLs. Failures are logged and returned as empty lists or as the shared placeholder item.
 */
package com.taobao.tae.openservice.service.impl;

import com.google.common.collect.Lists;
import com.taobao.common.searchengine.SearchEngineException;
import com.taobao.item.domain.ItemDO;
import com.taobao.item.domain.ItemImageDO;
import com.taobao.item.domain.ItemPVPairDO;
import com.taobao.item.domain.ItemSkuDO;
import com.taobao.item.domain.query.QueryItemOptionsDO;
import com.taobao.item.domain.result.BatchItemResultDO;
import com.taobao.item.domain.spu.QuerySpuOptionDO;
import com.taobao.item.exception.IcException;
import com.taobao.item.service.client.cache.ItemQueryServiceCacheClient;
import com.taobao.item.util.ItemUtils;
import com.taobao.item.util.MoneyUtils;
import com.taobao.shopservice.core.client.ShopReadService;
import com.taobao.shopservice.core.client.domain.ShopCategoryDO;
import com.taobao.shopservice.core.client.query.QueryCategoryDO;
import com.taobao.shopservice.core.search.domain.SearchAuctionDO;
import com.taobao.shopservice.core.search.query.QueryAuctionDO;
import com.taobao.shopservice.core.search.result.AuctionSearchResultDO;
import com.taobao.shopservice.core.search.service.SearchengineService;
import com.taobao.tae.openservice.OpenServiceInit;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenItemSkuDO;
import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;
import com.taobao.tae.openservice.service.ItemManager;
import com.taobao.util.TBStringUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 宝贝相关的操作接口
 */
@Component("openServiceItemManager")
public class ItemManagerImpl extends BaseOpendataManager implements ItemManager {
    /**
     * 宝贝不存在的时候，返回的对象
     */
    private static final OpenItemDO ITEM_DO = new OpenItemDO();

    static {
        // All callers of queryById share this one static instance, so it describes a missing item
        // with zero counts, zero price and ID 0.
        ITEM_DO.setExist(false);
        ITEM_DO.setTitle("此宝贝不存在");
        ITEM_DO.setCollectedCount(0);
        ITEM_DO.setPrice(0.0);
        ITEM_DO.setSoldCount(0);
        ITEM_DO.setPicUrl("http://img01.taobaocdn.com/tps/i1/T1Gg8YXhpGXXXXXXXX-320-320.png");
        ITEM_DO.setId(0L);
    }

    private static Log           logger;
    private SearchengineService  searchengineService;                // 新的索引服务
    private ShopReadService      shopReadService;                    // 店铺信息读取服务
    private ItemQueryServiceCacheClient itemQueryService;            // item查询
    /**
     * Besides capping batch lookups, where extra entries are cut off with subList, this value is
     * also the page value that queryByStringIds sends to the search engine.
     */
    public static final int      QUERY_MAX_COUNTS_OF_ITEM_LIST  = 20; // 批量宝贝列表查询时遭到限制,规定最大的ID列表项

    /**
     * getSkuPropertyPics compares each SKU property's text with this value to find that SKU's
     * colour value.
     */
    private static final String  COLOR_CATEGORY_PROPERTY  = "颜色分类"; 
    /**
     * 图片URL前缀
     */
    private static final String  HTTP                     = "http://";

    /**
     * 无图片时的URL
     */
    private static final String  NO_PIC                   = "http://img.taobaocdn.com/newshop/nopicture.gif";

    /**
     * 图片URL吧前缀
     */
    private static final String  BAO_UP                   = "/bao/uploaded/";

    /**
     * 图片大小
     */
    private static final String  SIZE                     = "_160x160.jpg";

    static {
        logger = LogFactory.getLog(ItemManagerImpl.class);
    }

    @Override
    public List<String> getSkuProperties(List<OpenItemSkuDO> openItemSkuDOList) {
    	// Collects distinct property names in first-seen order across all SKUs. For example, two
    	// SKUs that each carry [颜色分类, 尺码] give a two-entry list. Duplicates are kept out with a
    	// list contains check, which is cheap for the small SKU counts involved.
    	if(openItemSkuDOList==null){
    		return Collections.emptyList();
    	}
    	List<String> skuProperties = Lists.newArrayList();
    	for(OpenItemSkuDO openItemSkuDO:openItemSkuDOList){
    		List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList = openItemSkuDO.getOpenItemSkuPropertiesDOList();
    		// One SKU without a property list makes the whole result empty, and any names already
    		// collected are dropped.
    		if(openItemSkuPropertiesDOList==null){
    			return Collections.emptyList();
    		}
    		for(OpenItemSkuPropertiesDO openItemSkuPropertiesDO:openItemSkuPropertiesDOList){ 
                if (!skuProperties.contains(openItemSkuPropertiesDO.getPropertyText())){
                	skuProperties.add(openItemSkuPropertiesDO.getPropertyText());
                }
            }
    	}
    	
		return skuProperties;
	}

	@Override
	public List<String> getSkuPropertyValues(List<OpenItemSkuDO> openItemSkuDOList,String skuProperty) {
        // Returns the distinct value texts of the named property in first-seen order. A blank
        // property name or a null list gives an empty list.
        if(StringUtils.isBlank(skuProperty)||null==openItemSkuDOList){
        	return Collections.emptyList();
        }
        List<String> skuPropertyValueList = Lists.newArrayList();
    	for(OpenItemSkuDO openItemSkuDO:openItemSkuDOList){
    		List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList = openItemSkuDO.getOpenItemSkuPropertiesDOList();
    		// As in getSkuProperties, one SKU without properties makes the result empty.
    		if(openItemSkuPropertiesDOList==null){
    			return Collections.emptyList();
    		}
    		for(OpenItemSkuPropertiesDO openItemSkuPropertiesDO:openItemSkuPropertiesDOList){
    			if(skuProperty.equals(openItemSkuPropertiesDO.getPropertyText())&&!skuPropertyValueList.contains(openItemSkuPropertiesDO.getValueText())){
    				skuPropertyValueList.add(openItemSkuPropertiesDO.getValueText());
    			}
    		}
    	}
		return skuPropertyValueList;
	}
	
	@Override
	public List<String> getSkuPropertyPics(List<OpenItemSkuDO> openItemSkuDOList,String width,String height) {
		// Returns one image URL per distinct picture. Blank URLs are kept once each time the
		// colour value changes between consecutive SKUs.
		if(null==openItemSkuDOList){
			return Collections.emptyList();
		}
		List<String> picUrlList = Lists.newArrayList();
		// colorCategoryValueBefor holds the previous SKU's colour. colorCategoryValue carries over
		// unchanged when the current SKU has no colour property.
		String colorCategoryValueBefor = null;
		String colorCategoryValue = null;
		for(OpenItemSkuDO openItemSkuDO:openItemSkuDOList){
			// width and height are passed straight through. The one-argument overload passes null
			// for both, and the two-argument overload passes the same value for both.
			String picUrl = openItemSkuDO.getPropertyImageUrl(width,height);
			colorCategoryValueBefor = colorCategoryValue;
			List<OpenItemSkuPropertiesDO>  openItemSkuPropertiesDOList = openItemSkuDO.getOpenItemSkuPropertiesDOList();
			if(openItemSkuPropertiesDOList!=null){
				for(OpenItemSkuPropertiesDO openItemSkuPropertiesDO:openItemSkuPropertiesDOList){
					// When a SKU lists the colour property more than once, the last value wins.
					if(openItemSkuPropertiesDO.getPropertyText().equals(COLOR_CATEGORY_PROPERTY)){
						colorCategoryValue = openItemSkuPropertiesDO.getValueText();
					}
				}
			}
			
			// A URL already in the list is skipped when it is non-blank, or when it is blank and
			// the colour has not changed. Example: SKUs (red, null), (red, null), (blue, null)
			// give [null, null]. The second is skipped because red equals red. The third is added
			// because blue differs from red.
			if(picUrlList.contains(picUrl)&&(!StringUtils.isBlank(picUrl)||StringUtils.equals(colorCategoryValue, colorCategoryValueBefor))){
				continue;
			}else{
				picUrlList.add(picUrl);
			}
		}
		return picUrlList;
	}

	@Override
	public List<String> getSkuPropertyPics(List<OpenItemSkuDO> openItemSkuDOList) {
		// Passes null for width and height to the main overload.
		return getSkuPropertyPics(openItemSkuDOList,null,null);
	}
	
	@Override
	public List<String> getSkuPropertyPics(List<OpenItemSkuDO> openItemSkuDOList,String widthAndHeight) {
		// Uses one value for both width and height.
		return getSkuPropertyPics(openItemSkuDOList,widthAndHeight,widthAndHeight);
	}

	/**
	 * Loads full ItemDOs, including SKUs and property images, for at most the first 20 given
	 * items, and returns them in the order of the input IDs.
	 */
	public List<ItemDO> queryItemDOListByOpenItemDOList(List<OpenItemDO> openItemDOList) {
		if(openItemDOList==null||openItemDOList.isEmpty()){
    		return Collections.emptyList();
    	}
		if (openItemDOList.size() > QUERY_MAX_COUNTS_OF_ITEM_LIST) { // 查询宝贝数量超过
            // subList is a view of the caller's list and is only read here.
            openItemDOList = openItemDOList.subList(0, QUERY_MAX_COUNTS_OF_ITEM_LIST);
        }
		List<Long> itemIdList = Lists.newArrayList();
		for(OpenItemDO openItemDO:openItemDOList){
			Long itemId =openItemDO.getId();
			itemIdList.add(itemId);
		}
        QueryItemOptionsDO queryItemOptionsDO = new QueryItemOptionsDO(); // 查询选项DO
        QuerySpuOptionDO  querySpuOptionDO = new QuerySpuOptionDO();
        querySpuOptionDO.setIncludePropertyImage(true);
        queryItemOptionsDO.setQuerySpuOption(querySpuOptionDO);
        queryItemOptionsDO.setIncludeSkus(true);
        BatchItemResultDO batchItemResultDO = null;
		try {
			batchItemResultDO = itemQueryService.queryItemsByIdsWithCache(itemIdList, queryItemOptionsDO);
		} catch (IcException e) {
			logger.error("query batch item error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + "]", e);
		}
        if (batchItemResultDO==null) {
            return Collections.emptyList();
        }
        List<ItemDO> itemDOList = batchItemResultDO.getItemList();
        if (itemDOList == null||itemDOList.isEmpty()) {
            return Collections.emptyList();
        }
        // The nested loop restores input order in at most 20×n comparisons. IDs the service did
        // not return are left out. An ID repeated in the input adds its item twice.
        List<ItemDO> itemDOListWithOrder = Lists.newArrayList();
        for (Long itemId : itemIdList) {
            for (ItemDO itemDO: itemDOList) {
                if (itemId.equals(itemDO.getItemId())) {
                	itemDOListWithOrder.add(itemDO);
                }
            }
        }
        return itemDOListWithOrder;
	}
	
	@Override
	public  List<List<OpenItemSkuDO>> queryOpenSkuDOListByOpenItemDOList(List<OpenItemDO> openItemDOList) {
		if(openItemDOList==null||openItemDOList.isEmpty()){
    		return Collections.emptyList();
    	}
		if (openItemDOList.size() > QUERY_MAX_COUNTS_OF_ITEM_LIST) { // 查询宝贝数量超过
            openItemDOList = openItemDOList.subList(0, QUERY_MAX_COUNTS_OF_ITEM_LIST);
        }
		List<Long> itemIdList = Lists.newArrayList();
		for(OpenItemDO openItemDO:openItemDOList){
			Long itemId =openItemDO.getId();
			itemIdList.add(itemId);
		}
        QueryItemOptionsDO queryItemOptionsDO = new QueryItemOptionsDO(); // 查询选项DO
        QuerySpuOptionDO  querySpuOptionDO = new QuerySpuOptionDO();
        querySpuOptionDO.setIncludePropertyImage(true);
        queryItemOptionsDO.setQuerySpuOption(querySpuOptionDO);
        queryItemOptionsDO.setIncludeSkus(true);
        BatchItemResultDO batchItemResultDO = null;
		try {
			batchItemResultDO = itemQueryService.queryItemsByIdsWithCache(itemIdList, queryItemOptionsDO);
		} catch (IcException e) {
			logger.error("query batch item error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + "]", e);
		}
        if (batchItemResultDO==null) {
            return Collections.emptyList();
        }
        List<ItemDO> itemDOList = batchItemResultDO.getItemList();
        if (itemDOList == null||itemDOList.isEmpty()) {
            return Collections.emptyList();
        }
        List<ItemDO> itemDOListWithOrder = Lists.newArrayList();
        for (Long itemId : itemIdList) {
            for (ItemDO itemDO: itemDOList) {
                if (itemId.equals(itemDO.getItemId())) {
                	itemDOListWithOrder.add(itemDO);
                }
            }
        }
        List<List<OpenItemSkuDO>> openItemSkuDOLists = Lists.newArrayList();
        List<OpenItemSkuDO> openItemSkuDOList;
        for(ItemDO itemDO:itemDOListWithOrder){
        	openItemSkuDOList = getOpenItemSkuDOListByItemDO(itemDO);
        	openItemSkuDOLists.add(openItemSkuDOList);
        }
		return openItemSkuDOLists;
	}

	/**
	 * Maps one ItemDO's SKUs to OpenItemSkuDOs. It copies IDs, price and quantity, builds property
	 * pairs, and attaches the SKU image from the item's image map.
	 */
	private List<OpenItemSkuDO> getOpenItemSkuDOListByItemDO(ItemDO itemDO) {
		if(null==itemDO){
			return Collections.emptyList();
		}
		List<ItemSkuDO> itemSkuDOList = itemDO.getSkuList();
		if(null ==itemSkuDOList){
			return Collections.emptyList();
		}
		List<OpenItemSkuDO> openItemSkuDOList = Lists.newArrayList();
		// ItemUtils returns a map keyed by SKU ID, and each SKU's image is looked up in it below.
		Map<Long,ItemImageDO> itemImageDOMap = ItemUtils.getSkuImageByItem(itemDO);
		for (ItemSkuDO itemSkuDO : itemSkuDOList) {
			OpenItemSkuDO openItemSkuDO = new OpenItemSkuDO();
			List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList = Lists.newArrayList();
			openItemSkuDO.setSkuId(itemSkuDO.getSkuId());
			openItemSkuDO.setItemId(itemSkuDO.getItemId());
			// The price goes through MoneyUtils.convertToYuan, and its string form is parsed back
			// into a Double.
			openItemSkuDO.setPrice(Double.valueOf(MoneyUtils.convertToYuan(Long.valueOf(itemSkuDO.getPrice())).toString()));
			openItemSkuDO.setQuantity(itemSkuDO.getQuantity());
			List<ItemPVPairDO> propertyList = itemSkuDO.getPropertyList();
			for (ItemPVPairDO itemPVPairDO : propertyList) {
				OpenItemSkuPropertiesDO openItemSkuPropertiesDO = new OpenItemSkuPropertiesDO();
				openItemSkuPropertiesDO.setPropertyId(itemPVPairDO.getPropertyId());
				openItemSkuPropertiesDO.setValueId(itemPVPairDO.getValueId());
				openItemSkuPropertiesDO.setSkuId(itemSkuDO.getSkuId());
				openItemSkuPropertiesDO.setPropertyText(itemPVPairDO.getPropertyText());
				// The alias text is preferred when present. Otherwise the plain value text is
				// used.
				if (itemPVPairDO.getValueAliasText() == null) {
					openItemSkuPropertiesDO.setValueText(itemPVPairDO.getValueText());
				} else {
					openItemSkuPropertiesDO.setValueText(itemPVPairDO.getValueAliasText());
				}
				openItemSkuPropertiesDOList.add(openItemSkuPropertiesDO);
			}
			openItemSkuDO.setOpenItemSkuPropertiesDOList(openItemSkuPropertiesDOList);
			// SKUs with no entry in the image map get a null URL. If the entry exists but its URL
			// is blank, the result is an empty string.
			ItemImageDO itemImageDO = itemImageDOMap.get(itemSkuDO.getSkuId());
			String imageUrl = null;
			if(itemImageDO!=null){
				imageUrl = itemImageDO.getImageUrl();
				StringBuilder picUrl = new StringBuilder();
				if (StringUtils.isNotBlank(imageUrl)) {
					if (imageUrl.startsWith(HTTP)) {
						picUrl.append(imageUrl);
					} 
					else {
						picUrl.append(HTTP).append("img0").append(imageUrl.charAt(1));
						picUrl.append(".").append(OpenServiceInit.imgCdnDomain).append(BAO_UP);
						picUrl.append(imageUrl);
					}
					picUrl.append(SIZE);
				}
				openItemSkuDO.setPropertyImageUrl(picUrl.toString());
			}else {
				openItemSkuDO.setPropertyImageUrl(imageUrl);
			}
			openItemSkuDOList.add(openItemSkuDO);
		}
		return openItemSkuDOList;
	}

	@Override
    public List<OpenItemDO> queryByCategory(Integer catId, String sortType, Integer count) {
        // Looks up the shop category by ID for the current shop. count is passed on as the search
        // page value.
        QueryCategoryDO queryCategoryDO = new QueryCategoryDO(); // 查询分类操作DO
        queryCategoryDO.setCategoriesID(catId);
        queryCategoryDO.setShopID(getCurrentShop().getShopID());
        queryCategoryDO.setApproveStatus(0);
        queryCategoryDO.setType(-1);
        List<ShopCategoryDO> shopCategories;
        try {
            shopCategories = shopReadService.queryShopCateories(queryCategoryDO); // 查询店铺的分类信息
            // A null result also ends up in the catch below, so any lookup failure returns an
            // empty list.
            if (shopCategories.isEmpty()) {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            logger.error("根据ID查询店铺种类失败！", e);
            return Collections.emptyList();
        }
        QueryAuctionDO queryAuction = new QueryAuctionDO(); // 查询宝贝的DO
        // Only the first category returned is checked. An auto category is searched through its
        // stored conditions, and any other category by its shop category ID.
        if (isAutoType(shopCategories.get(0))) {
            ShopCategoryDO shopCategory = shopCategories.get(0);
            Map<String, String> conditionMap = convertConditionToMap(shopCategory.getConditions());
            initAutotypeCondition(queryAuction, conditionMap); // 初始化自动分类
        } else {
            queryAuction.setScid(String.valueOf(catId));
        }
        queryAuction.setUserIdNum(getCurrentShop().getUserIDNum());
        queryAuction.setPageNumber(count);
        initQueryAuctionWithOrderType(sortType, queryAuction);
        return query(queryAuction);
    }

    /**
     * 初始化自动分类的查询参数
     */
    private void initAutotypeCondition(QueryAuctionDO queryAuction, Map<String, String> conditionMap) { // NOPMD
        // Reads up to three optional conditions. Malformed numbers throw NumberFormatException out
        // of queryByCategory, because only the category lookup there is wrapped in try.
        if (StringUtils.isNotBlank(conditionMap.get("old_starts"))) { // 宝贝上架时间
            String millisecondInterval = analysisDay(conditionMap.get("old_starts")); // 获取时间的间隔
            // analysisDay returns "startSeconds~endSeconds", which is split here into the two
            // bounds of the listing-time range.
            String[] millisecondTimes = millisecondInterval.split("~");
            queryAuction.setOldStarts(Long.parseLong(millisecondTimes[0]), Long.parseLong(millisecondTimes[1]));
        }
        if (StringUtils.isNotBlank(conditionMap.get("categoryp"))) { // 宝贝类目
            queryAuction.setCategoryp(Integer.parseInt(conditionMap.get("categoryp")));
        }
        if (StringUtils.isNotBlank(conditionMap.get("pidvid"))) { // 宝贝属性
            // The value must have the form "pid:vid", for example "20000:3000" gives property
            // 20000 and value 3000.
            String[] pid_vid = conditionMap.get("pidvid").split(":");
            queryAuction.setPropAndValue(Integer.parseInt(pid_vid[0]), Integer.parseInt(pid_vid[1]));
        }
    }

    /**
     * Splits "k1=v1&k2=v2" into a map. A later duplicate key overwrites an earlier one, and
     * "a=b=c" stores only "b". Example: "categoryp=50010&pidvid=1:2" gives {categoryp=50010,
     * pidvid=1:2}.
     */
    private Map<String, String> convertConditionToMap(String condition) {
        if (condition == null) {
            return Collections.emptyMap();
        }
        Map result = new HashMap();
        String[] parts = condition.split("&");
        for (String part : parts) {
            String[] keyvalue = part.split("=");
            // Every part must contain "=" followed by a value. Otherwise keyvalue[1] is out of
            // bounds and the exception propagates.
            result.put(keyvalue[0], keyvalue[1]);
        }
        return result;
    }

    /**
     * 获取结束和开始的时间间隔
     */
    private String analysisDay(String day) {
        // Returns a range as "start~end" in epoch seconds. It accepts either a relative form "-N"
        // plus a unit letter or an absolute form "yyyy-mm-dd~yyyy-mm-dd".
        StringBuffer condition = new StringBuffer();
        if (day.startsWith("-")) { // 出现最近几周/月等的情况
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.add(Calendar.HOUR_OF_DAY, 8); // 需要修复东八区,北京时间和GMT的时间差8小时
            // The last character is the unit, and the digits between the leading "-" and that unit
            // are the amount. Example: "-2w" gives number "2" and unit 'w'.
            char suffix = day.charAt(day.length() - 1);
            String number = day.substring(1, day.length() - 1);
            switch (suffix) {
            case 'm': // -2m
                startCalendar.add(Calendar.MONTH, -Integer.parseInt(number));
                break;
            case 'd': // -20d
                startCalendar.add(Calendar.DATE, -Integer.parseInt(number));
                break;
            case 'w': // -2w
                // Weeks are turned into days. Example: "-2w" moves the start back 14 days.
                startCalendar.add(Calendar.DATE, -(Integer.parseInt(number) * 7));
                break;
            default: // 默认为天
                // Any other unit letter counts as days, so "-5x" means 5 days back.
                startCalendar.add(Calendar.DATE, -Integer.parseInt(number));
                break;
            }
            condition.append(startCalendar.getTimeInMillis() / 1000);
            condition.append("~");
            // The end of a relative range is the current time with the same 8-hour shift.
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.add(Calendar.HOUR_OF_DAY, 8); // 需要修复东八区,北京时间和GMT的时间差8小时
            condition.append(endCalendar.getTimeInMillis() / 1000);
        } else { // 年月日形式 2010~2011
            String starts = day.substring(0, day.indexOf("~")); // 2010-10-01~2011-12-19
            String[] startsPrams = starts.split("-");
            Calendar startCalendar = Calendar.getInstance();
            // Calendar months start at zero, hence the minus one. The start date begins at
            // 00:00:00.
            startCalendar.set(Integer.parseInt(startsPrams[0]), Integer.parseInt(startsPrams[1]) - 1,
                    Integer.parseInt(startsPrams[2]), 0, 0, 0);
            startCalendar.add(Calendar.HOUR_OF_DAY, 8); // 需要修复东八区,北京时间和GMT的时间差8小时
            // Calendar.set does not clear milliseconds, but dividing by 1000 drops them anyway.
            condition.append(startCalendar.getTimeInMillis() / 1000);
            condition.append("~");
            String ends = day.substring(day.indexOf("~") + 1);
            String[] endsPrams = ends.split("-");
            Calendar endCalendar = Calendar.getInstance();
            // The end date is set to 23:59:59 so the whole last day is included. Example:
            // "2010-10-01~2011-12-19" ends at 2011-12-19 23:59:59 before the shift.
            endCalendar.set(Integer.parseInt(endsPrams[0]), Integer.parseInt(endsPrams[1]) - 1,
                    Integer.parseInt(endsPrams[2]), 23, 59, 59);
            endCalendar.add(Calendar.HOUR_OF_DAY, 8); // 需要修复东八区,北京时间和GMT的时间差8小时
            condition.append(endCalendar.getTimeInMillis() / 1000);
        }
        return condition.toString();
    }

    @Override
    public OpenItemDO queryById(Long id) {
        return queryById(String.valueOf(id));
    }

    @Override
    public OpenItemDO queryById(String id) {
        QueryAuctionDO queryAuctionDO = new QueryAuctionDO(); // 初始化查询宝贝的DO
        // The trailing comma matches the comma-separated ID list format that queryByStringIds
        // builds.
        queryAuctionDO.setNids(id + ",");
        queryAuctionDO.setUserIdNum(getCurrentShop().getUserIDNum());
        queryAuctionDO.setPageNumber(1);
        // Site ID 2 is treated as B2C here, as in initQueryAuctionWithOrderType, and the search
        // sorts by that site's sales field in descending order.
        if (2 == getCurrentShop().getSiteID().intValue()) {
            queryAuctionDO.setTotalSoldQuantityOrder(false);
        } else {
            queryAuctionDO.setBiz30dayOrder(false);
        }
        AuctionSearchResultDO auctionSearchResultDO = null;
        try {
            auctionSearchResultDO = searchengineService.searchAuctionList(queryAuctionDO);
            List<SearchAuctionDO> auctionList = auctionSearchResultDO.getResultList();
            if (auctionList != null && !auctionList.isEmpty()) {
                SearchAuctionDO searchAuctionDO = auctionList.get(0);
                return convertToDCItemDO(searchAuctionDO);
            }
        } catch (SearchEngineException e) {
            logger.error("搜索宝贝出错", e);
        }
        // This placeholder is returned both when nothing matches and when the search throws
        // SearchEngineException.
        return ITEM_DO;
    }

    @Override
    public List<OpenItemDO> queryByIds(Long[] idList, String sortType) {
        if (idList == null || idList.length == 0) {
            return Collections.emptyList();
        }
        // Converts each ID to text and reuses the string path.
        String[] idStrList = new String[idList.length];
        for (int i = 0; i < idList.length; i++) {
            idStrList[i] = String.valueOf(idList[i]);
        }
        return queryByStringIds(idStrList, sortType);
    }

    @Override
    public List<OpenItemDO> queryByIds(String[] idList, String sortType) {
        return queryByStringIds(idList, sortType);
    }

    /**
     * 根据ID列表查询宝贝
     * 
     * @param idList ID列表
     * @param sortType 排序类型
     * @return 宝贝的列表
     */
    private List<OpenItemDO> queryByStringIds(String[] idList, String sortType) {
        if (idList == null || idList.length == 0) {
            return Collections.emptyList();
        }
        // Blank IDs are skipped and the rest are joined with a trailing comma. Example: {"11", "",
        // "12"} gives "11,12,".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < idList.length; i++) {
            if (StringUtils.isNotBlank(idList[i])) {
                ids.append(idList[i]).append(",");
            }
        }
        if (StringUtils.isBlank(ids.toString())) {
            return Collections.emptyList();
        }
        QueryAuctionDO queryAuctionDO = new QueryAuctionDO(); // 查询解耦操作的DO
        queryAuctionDO.setNids(ids.toString());
        // Requests a page of 20 whatever the number of IDs.
        queryAuctionDO.setPageNumber(QUERY_MAX_COUNTS_OF_ITEM_LIST);
        queryAuctionDO.setUserIdNum(getCurrentShop().getUserIDNum());
        initQueryAuctionWithOrderType(sortType, queryAuctionDO); // 初始化排序类型
        List<OpenItemDO> itemDOs = query(queryAuctionDO); // 查询宝贝信息
        List<Long> failureIds = new LinkedList<Long>();
        // The count is compared with the raw array length, blanks included. For {"11", "", "12"}
        // with both items found, 2 ≠ 3, so the block runs and logs an empty failure list.
        if (itemDOs.size() != idList.length) {
            List<Long> itemIds = fetchItemIds(itemDOs);
            for (String id : idList) {
                if (StringUtils.isBlank(id)) {
                    continue;
                }
                // Non-numeric IDs make Long.valueOf throw NumberFormatException, which is not
                // caught here.
                if (!itemIds.contains(Long.valueOf(id))) {
                    failureIds.add(Long.valueOf(id));
                }
            }
            logger.error("根据ID列表查询宝贝出错，所有宝贝ID： " + Arrays.asList(idList) + "--未成功的ID列表： " + failureIds);
        }
        // Input order is restored only when no sort type is given. An explicit sort keeps the
        // search engine's order.
        if (StringUtils.isBlank(sortType)) {
            sortItems(idList, itemDOs); // 默认的排序类型，要进行解耦的方法
        }
        return itemDOs;
    }

    /**
     * 该方法实际上是要解耦用户给的ID列表的顺序和从搜索引擎拿出来解析的宝贝ID列表的顺序，拼装出一个按照用户给了的ID列表的顺序来排列的宝贝列表
     * 
     * @param ids 用户提交的ID列表
     * @param itemsList 从搜索引擎查询到的宝贝DO列表
     */
    private void sortItems(String[] ids, List<OpenItemDO> itemsList) {
        // Reorders itemsList in place to follow the order of ids, writing matches from position 0
        // onward. Example: ids ["12","11"] with items [11,12] becomes [12,11]. The list must be
        // mutable, which query ensures by returning a LinkedList.
        if (itemsList == null || itemsList.isEmpty()) { // 如果搜到的为空则直接退出
            return;
        }
        // Matches are taken from a copy so the in-place writes to itemsList cannot disturb the
        // search.
        List<OpenItemDO> itemsListCopy = Lists.newArrayList(itemsList); // 这个地方最多是有20个的ID值，所以这里的复制是可以的
        int index = 0;
        for (int i = 0; i < Array.getLength(ids); i++) {
            Long id = TBStringUtil.getLong(ids[i]); // 用户ID列表中的每一个值
            for (OpenItemDO item : itemsListCopy) {
                Long itemID = item.getId();
                if (itemID.equals(id)) {
                    itemsList.set(index, item); // 把该宝贝对象设置到正确的位置上
                    index++; // 指向下一个位置
                    // Removing the matched item from the copy stops a repeated input ID from
                    // placing the same item twice. The break right after is required, because
                    // iterating on after a remove would throw ConcurrentModificationException.
                    itemsListCopy.remove(item);
                    break; // 找到一个之后就不往下找了
                }
            }
        }
    }

    /**
     * 获取搜索到的DO列表中的宝贝ID
     * 
     * @param itemDOs 搜索到的DO列表
     */
    private List<Long> fetchItemIds(List<OpenItemDO> itemDOs) {
        // Lists the item IDs in the same order as the items.
        List<Long> ids = new ArrayList<Long>(itemDOs.size());
        for (OpenItemDO itemDO : itemDOs) {
            ids.add(itemDO.getId());
        }
        return ids;
    }

    @Override
    public List<OpenItemDO> queryByKeyword(String keyword, String sortType, Integer count) {
        try {
            QueryAuctionDO queryAuction = new QueryAuctionDO(); // 查询宝贝的DO
            // Single quotes are replaced by spaces before the keyword is sent to the search
            // engine.
            queryAuction.setKeyWord(StringUtils.replaceChars(keyword, "'", " "));
            queryAuction.setPageNumber(count);
            queryAuction.setUserIdNum(getCurrentShop().getUserIDNum());
            initQueryAuctionWithOrderType(sortType, queryAuction);
            return query(queryAuction);
        } catch (Exception e) {
            logger.error("queryByKeyWord Error,", e);
            return Collections.emptyList();
        }
    }

    @Override
    @Nonnull
    public List<OpenItemDO> queryByPromotionId(Long promotionId, String sortType, Integer count) {
        try {
            QueryAuctionDO queryAuction = new QueryAuctionDO();
            queryAuction.setPromotionId(promotionId);
            queryAuction.setPageNumber(count);
            queryAuction.setUserIdNum(getCurrentShop().getUserIDNum());
            initQueryAuctionWithOrderType(sortType, queryAuction);
            return query(queryAuction);
        } catch (Exception e) {
            logger.error("queryByPromotionId Error,", e);
            return Collections.emptyList();
        }
    }

    @Override
    @Nonnull
    public List<OpenItemDO> queryByPromotionId(String promotionId, String sortType, Integer count) {
        try {
            QueryAuctionDO queryAuction = new QueryAuctionDO();
            // A null or non-numeric ID makes Long.valueOf throw, and the catch below turns that
            // into an empty list.
            queryAuction.setPromotionId(Long.valueOf(promotionId));
            queryAuction.setPageNumber(count);
            queryAuction.setUserIdNum(getCurrentShop().getUserIDNum());
            initQueryAuctionWithOrderType(sortType, queryAuction);
            return query(queryAuction);
        } catch (Exception e) {
            logger.error("queryByPromotionId Error,", e);
            return Collections.emptyList();
        }
    }

    /**
     * 根据orderType排序，但是对于hot的排序，B2C和C2C的排序字段不一样
     */
    private void initQueryAuctionWithOrderType(String orderType, QueryAuctionDO queryAuctionDO) {
        // A leading underscore means ascending order and no prefix means descending, compared
        // without regard to case. "coefp" sets the same collection-count order as "hotkeep". A
        // null or unknown type falls back to sales in descending order.
        boolean isB2C = 2 == getCurrentShop().getSiteID().intValue();
        if ("_price".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setPriceOrder(true); // 价格升序
        } else if ("price".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setPriceOrder(false); // 价格降序
        } else if ("_newOn".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setStartsOrder(true); // 新品上架时间升序
        } else if ("newOn".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setStartsOrder(false); // 新品上架时间降序
        } else if ("_hotkeep".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setOrdercostOrder(true); // 收藏人气升序
        } else if ("hotkeep".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setOrdercostOrder(false); // 收藏人气降序
        } else if ("_hotsell".equalsIgnoreCase(orderType)) {
            // Sales sorting uses total sold quantity on B2C (site 2) and the 30-day sales figure
            // on other sites.
            if (isB2C) {
                queryAuctionDO.setTotalSoldQuantityOrder(true); // B2C：销量升序
            } else {
                queryAuctionDO.setBiz30dayOrder(true); // C2C：销量升序
            }
        } else if ("hotsell".equalsIgnoreCase(orderType)) {
            if (isB2C) {
                queryAuctionDO.setTotalSoldQuantityOrder(false); // B2C：销量降序
            } else {
                queryAuctionDO.setBiz30dayOrder(false); // C2C：销量降序
            }
        } else if ("_coefp".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setOrdercostOrder(true); // 收藏人气升序
        } else if ("coefp".equalsIgnoreCase(orderType)) {
            queryAuctionDO.setOrdercostOrder(false); // 收藏人气降序
        } else { // 默认按销量排序
            if (isB2C) {
                queryAuctionDO.setTotalSoldQuantityOrder(false);// B2C设置销量
            } else {
                queryAuctionDO.setBiz30dayOrder(false);// C2C设置销量
            }
            orderType = "_hotsell";
        }
    }

    /**
     * 将来自搜索引擎的DO对象转换为OPEN数据的BO对象
     */
    private OpenItemDO convertToDCItemDO(SearchAuctionDO searchAuctionDO) {
        // Builds the view object from one search hit. Owner ID comes from the current shop, not
        // from the hit.
        OpenItemDO itemDO = new OpenItemDO();
        itemDO.setId(searchAuctionDO.getNid()); // 获取并设置宝贝信息
        itemDO.setOwnerId(getCurrentShop().getUserIDNum());
        itemDO.setCollectedCount(searchAuctionDO.getOrdercost());
        itemDO.setTitle(searchAuctionDO.getTitle());
        // The comma-separated shop category IDs are parsed into integers. Example: "3,5" gives [3,
        // 5].
        itemDO.setShopCategoryId(parseStringToList(searchAuctionDO.getScid()));
        itemDO.setItemCategoryId(searchAuctionDO.getCategory());
        itemDO.setCommentCount(searchAuctionDO.getCommentCount());
        boolean isB2C = 2 == getCurrentShop().getSiteID().intValue();
        // Like the sort order, the sold count comes from total quantity on B2C and from 30-day
        // sales elsewhere.
        itemDO.setSoldCount(isB2C ? searchAuctionDO.getTotalSoldQuantity() : searchAuctionDO.getBiz30day());
        itemDO.setPrice(searchAuctionDO.getReservePrice()); // 原始价格
        // The discount price is set only when positive. Otherwise the object keeps its own
        // default.
        if (searchAuctionDO.getDiscountPrice() > 0) {
            itemDO.setDiscountPrice(searchAuctionDO.getDiscountPrice()); // 折扣价格
        }
        StringBuilder picUrl = new StringBuilder();
        String pictureURL = searchAuctionDO.getPictUrl();
        // URLs are built as for SKU images. A blank picture gets NO_PIC and, unlike SKU images, no
        // size suffix.
        if (StringUtils.isNotBlank(pictureURL)) {
            if (pictureURL.startsWith(HTTP)) {
                picUrl.append(pictureURL);
            } else {
                picUrl.append(HTTP).append("img0").append(pictureURL.charAt(1));
                picUrl.append(".").append(OpenServiceInit.imgCdnDomain).append(BAO_UP);
                picUrl.append(pictureURL);
            }
            picUrl.append(SIZE);
        } else {
            picUrl.append(NO_PIC);
        }
        itemDO.setPicUrl(picUrl.toString());
        return itemDO;
    }

    /**
     * 字符串按照逗号切分开，并保存为一个字符串列表
     */
    private List<Integer> parseStringToList(String scid) {
        // A blank string gives an empty list.
        if (StringUtils.isBlank(scid)) {
            return Collections.emptyList();
        }
        List<Integer> result = new ArrayList<Integer>();
        for (String slice : scid.split(",")) {
            // A non-numeric slice throws NumberFormatException. query does not catch it, because
            // query only catches SearchEngineException.
            result.add(Integer.valueOf(slice));
        }
        return result;
    }

    /**
     * Runs one search and converts every hit. A SearchEngineException is logged and an empty list
     * is returned. The returned LinkedList is mutable, which sortItems relies on.
     */
    private List<OpenItemDO> query(QueryAuctionDO queryAuctionDO) {
        List<OpenItemDO> items = new LinkedList<OpenItemDO>();
        try {
            AuctionSearchResultDO auctionSearchResultDO = searchengineService.searchAuctionList(queryAuctionDO); // 查询宝贝信息
            List<SearchAuctionDO> searchAuctions = auctionSearchResultDO.getResultList();
            if (searchAuctions != null) {
                for (SearchAuctionDO searchAuction : searchAuctions) {
                    items.add(convertToDCItemDO(searchAuction)); // 将搜索到的信息转成ITEMDO
                }
            }
        } catch (SearchEngineException e) {
            logger.error("搜索宝贝出错", e);
        }
        return items;
    }

    /**
     * 注入新索引服务
     * 
     * @param searchengineService 搜索引擎接口类
     */
    @Autowired
    public void setSearchengineService(SearchengineService searchengineService) {
        // Spring injects the search, shop and item services through these setters, and every query
        // method needs them set first.
        this.searchengineService = searchengineService;
    }

    /**
     * 注入读取店铺服务接口
     * 
     * @param shopReadService 店铺读接口类
     */
    @Autowired
    public void setShopReadService(ShopReadService shopReadService) {
        this.shopReadService = shopReadService;
    }

    /**
     * @param itemQueryService the itemQueryService to set
     */
    @Autowired
    public void setItemQueryService(ItemQueryServiceCacheClient itemQueryService) {
        this.itemQueryService = itemQueryService;
    }

}
