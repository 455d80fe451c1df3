/*
 * Serves item and shop rating queries from DAO rows, stamping each returned rate with a default
 * avatar URL and, where one is given, the requested item id. Every query goes through isValid,
 * which checks the id array and then counts calls per method name in a thread-local context. Each
 * query therefore stops returning data once it is called more often than its per-method limit
 * within the same thread context. parse turns a JSON array of item rating data into a map from
 * item id to built rate objects, with link fields filled from the URL templates.
 */
package com.taobao.tae.sdk.manager.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.openservice.service.RateManager;
import com.taobao.tae.sdk.api.json.ItemRateData;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.dao.RateCountDAO;
import com.taobao.tae.sdk.dao.RateDAO;
import com.taobao.tae.sdk.service.annotation.OpenService;
import com.taobao.tae.sdk.util.ItemRateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 评价相关查询
 */
@OpenService
@Service("rateManager")
public class RateManagerImpl implements RateManager  {
	@Autowired
	private RateDAO rateDAO;
	@Autowired
	private RateCountDAO rateCountDAO;

    private static String AVATARURL="http://wwc.taobaocdn.com/avatar/getAvatar.do"; //缺省图
    private static String AUCTION_URL="http://item.taobao.com/item.htm?id=%s";
    private static String RATER_URL="http://i.taobao.com/%s/tlive/taodanList.htm";
    private static String MORE_FEEDBACK_URL="http://i.taobao.com/%s/tlive/detail.htm?item_id=%s";
    private static String RATER_STAR_PIC_URL="http://%s/sys/common/icon/rank_s/%s";
    /**
     * These are the per-method call limits checked by isValid: queryRates allows 3 calls,
     * queryRateCount 30, queryShopRates 1 and queryAuctionRates 30 within one thread context.
     */
    private static final int QUERY_RATES_PER_PAGE_REQUEST_COUNT = 3;
    private static final int QUERY_RATE_COUNT_PER_PAGE_REQUEST_COUNT = 30;
    private static final int QUERY_SHOP_RATES_PER_PAGE_REQUEST_COUNT = 1;
	private static final int QUERY_AUCTION_RATES_PER_PAGE_REQUEST_COUNT = 30;
	
    private ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	@Nonnull
	@Override
	public List<OpenRateDO> queryRates(final String[] auctionNumIds) {
		List<OpenRateDO> result=new ArrayList<OpenRateDO>(20);
		// Rejected input or an exhausted call limit leaves the result empty rather than throwing.
		if(isValid(auctionNumIds,"queryRates", QUERY_RATES_PER_PAGE_REQUEST_COUNT)){
			List<OpenRateDO> list = this.rateDAO.queryRates(-1L, -1, auctionNumIds.length);
			int i=0;
	        // DAO rows are handed out in turn. With 2 rows and 5 ids the rows used are 0,1,0,1,0.
	        // Each entry is a copy of its row, so it keeps its own id.
	        for (int j=0;j < auctionNumIds.length && !list.isEmpty();j++) {
	            OpenRateDO rate = new OpenRateDO();
	            BeanUtils.copyProperties(list.get(i), rate);
	            rate.setAuctionId(Long.valueOf(auctionNumIds[j]));
	            rate.setRaterAvatar(AVATARURL);
	            result.add(rate);
	            i++;
	            if(i  >=list.size()){
	            	i=0;
	            }
	        }
		}
		return result;
	}

	@Nonnull
	@Override
	public List<OpenRateDO> queryAuctionRates(String auctionNumId) {
		return this.queryAuctionRates(auctionNumId, 15);
	}

	@Override
	public OpenRateCountDO queryRateCount(String auctionId) {
		OpenRateCountDO rateCount=null;
		// Returns null, not an empty object, when the id is invalid or the call limit is used up.
		if(isValid(new String[]{auctionId},"queryRateCount",QUERY_RATE_COUNT_PER_PAGE_REQUEST_COUNT)){
			rateCount=this.rateCountDAO.queryRateCount(Long.valueOf(auctionId));
		}
		return rateCount;
	}

	@Override
	@Nonnull
	public List<OpenRateDO> queryShopRates() {
		return this.queryShopRates(20);
	}

	@Nonnull
	public List<OpenRateDO> queryAuctionRates(String auctionNumId,Integer size){
		// size is clamped: null or non-positive returns an empty list before the call counter is
		// touched, and anything above 15 becomes 15.
		List<OpenRateDO> list=null;
		if(size == null || size.intValue() <=0)
			return new ArrayList<OpenRateDO>();
		if(size.intValue() > 15)
			size=15;
		if(isValid(new String[]{auctionNumId},"queryAuctionRates",QUERY_AUCTION_RATES_PER_PAGE_REQUEST_COUNT)){
			// Unlike queryRates, the DAO rows are changed in place, so every row gets the same
			// requested item id.
			list=this.rateDAO.queryRates(-1L, -1, size);
			for (OpenRateDO rate : list) {
                rate.setAuctionId(Long.valueOf(auctionNumId));
                rate.setRaterAvatar(AVATARURL);
            }
		}		
		return list==null?new ArrayList<OpenRateDO>():list;
	}

	@Override
	public List<OpenRateDO> queryShopRates(Integer size) {
		if(size == null || size.intValue() <= 0)
			return new ArrayList<OpenRateDO>();
		// Shop rates are capped at 20 and allow one call per thread context, so a second call
		// returns an empty list; no item id is set on these rows.
		if(size.intValue() > 20)
			size=20;
		List<OpenRateDO> result=null;
		if(isValid("queryShopRates",QUERY_SHOP_RATES_PER_PAGE_REQUEST_COUNT)){
			result=this.rateDAO.queryRates(-1L, -1, size);
			for (OpenRateDO rate : result) {
                rate.setRaterAvatar(AVATARURL);
            }
		}
		return result==null?new ArrayList<OpenRateDO>():result;
	}

	
    private boolean isValid(final String[] auctionNumIds, final String methodName,
                            final int num) {
        boolean valid = true;
        // Id arrays must hold 1 to 20 entries, all passing StringUtils.isNumeric, which is false
        // for null. Only then is the call counted, so rejected input does not use up the method's
        // limit.
        if (auctionNumIds.length < 1 || auctionNumIds.length > 20) {
            valid = false;
        }
        
        if (valid) {
            for (final String auctionId : auctionNumIds) {
                if (!StringUtils.isNumeric(auctionId)) {
                    valid = false;
                    break;
                }
            }
        }
        
        if(valid){
        	valid = isValid(methodName,num);
        }
        
        return valid;
    }
    
    private boolean isValid(final String methodName,int num){
    	boolean valid=true;
        final Integer methodCount = (Integer) this.threadLocalContext.get(methodName);
        final Integer count = methodCount == null ? 0 : methodCount;
        // The counter is incremented even when the limit is already passed. With num 3, calls one
        // to three see counts 1, 2 and 3 and pass; the fourth sees 4 and fails.
        this.threadLocalContext.set(methodName, count + 1);
        if (count + 1 > num) {
            valid=false;
        }
        return valid;
    }

    /**
     * 批量商品评价数据的string解析
     * 
     * @param json
     * @return Map<itemId,评价列表>
     */
    public Map<Long, List<OpenRateDO>> parse(final String json) {
       
        // The LinkedHashMap keeps items in JSON order; a repeated item id replaces the earlier
        // list but keeps its first position.
        Map<Long, List<OpenRateDO>> openRateMap = Maps.newLinkedHashMap();
        try {
            List<ItemRateData> itemRates = JacksonUtil.parseList(json, ItemRateData.class);
            if (itemRates != null && itemRates.size() > 0) {
                for (ItemRateData rateData : itemRates) {
                    Long itemId = rateData.getItemId();
                    List<ItemRateData.Comment> comments = rateData.getComments();
                    List<OpenRateDO> rates = Lists.newArrayList();
                    // Items with null or empty comments still get an entry mapped to an empty
                    // list.
                    if (comments != null && comments.size() > 0) {
                        for (ItemRateData.Comment comment : comments) {
                            OpenRateDO rate = new OpenRateDO();
                            rate.setAuctionId(itemId);
                            rate.setRaterAvatar(AVATARURL);
                            rate.setRaterId(comment.getRaterId());
                            rate.setRaterNick(comment.getRaterNick());
                            rate.setFeedback(comment.getComment());
                            rate.setFeedbackdate(comment.getDate());
                            rate.setRatePics(comment.getPicURLs().toString());
                            rate.setAuctionUrl(String.format(AUCTION_URL, itemId));
                            rate.setRaterUrl(String.format(RATER_URL,comment.getRaterId()));
                            rate.setMoreFeedbackUrl(String.format(MORE_FEEDBACK_URL,comment.getRaterId(),itemId));
                            // The star image URL takes its host from the assets.host system
                            // property; if the property is unset, String.format writes the text
                            // null.
                            rate.setRaterStarImg(String.format(RATER_STAR_PIC_URL, System.getProperty("assets.host"), ItemRateUtil.getRateLevelPic(comment.getRaterStar(), 0)));

                            rates.add(rate);
                        }
                        openRateMap.put(itemId, rates);
                    }else{
                    	openRateMap.put(itemId, rates);
                    }                	
                }
            }
        } catch (Exception e) {
        	
        }

        // Any exception during parsing or mapping is swallowed, so this returns the entries added
        // before the failure, or an empty map.
        return openRateMap;
    }
}
