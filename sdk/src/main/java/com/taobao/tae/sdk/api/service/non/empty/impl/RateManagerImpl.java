/*
 * Answers every rating query with the same hard-coded rating. Each list method builds a fresh
 * OpenRateDO with identical fields and returns it alone in a new ArrayList, regardless of the item
 * id, size or id array. queryRateCount reports all-zero counts for that same auction id. parse
 * wraps the rating in a map keyed by its auction id without reading the JSON.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.google.common.collect.Maps;
import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.openservice.service.RateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

@Resource(name = "rateManager")
public class RateManagerImpl implements RateManager {
	/**
	 * A fresh list and rating per call means callers may mutate the result freely. A null or empty
	 * id array is never read, so it still yields one rating.
	 */
	public List<OpenRateDO> queryRates(String[] auctionNumIds) {
		List<OpenRateDO> list = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		list.add(rate);
		return list;
	}

	public List<OpenRateDO> queryAuctionRates(String auctionNumId) {
		List<OpenRateDO> list = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		list.add(rate);
		return list;
	}

	/**
	 * Total and the good, bad and normal counts are all zero, so the total still equals their sum.
	 */
	public OpenRateCountDO queryRateCount(String auctionNumId) {
		OpenRateCountDO rateCount = new OpenRateCountDO();
		rateCount.setTotal(0L);
		rateCount.setAuctionId(123456789L);
		rateCount.setGoodCount(0L);
		rateCount.setBadCount(0L);
		rateCount.setNormalCount(0L);
		return rateCount;
	}

	public List<OpenRateDO> queryShopRates() {
		List<OpenRateDO> list = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		list.add(rate);
		return list;
	}

	/**
	 * The size argument is not applied, so a size of 0 or null still returns one rating.
	 */
	public List<OpenRateDO> queryAuctionRates(String auctionNumId, Integer size) {
		List<OpenRateDO> list = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		list.add(rate);
		return list;
	}

	public List<OpenRateDO> queryShopRates(Integer size) {
		List<OpenRateDO> list = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		list.add(rate);
		return list;
	}

	/**
	 * The result holds one entry: key 123456789 mapped to a one-element list. The key is read back
	 * from the rating, so it stays equal to whatever setAuctionId stores above.
	 */
	public Map<Long, List<OpenRateDO>> parse(String json) {
		Map<Long, List<OpenRateDO>> result = Maps.newHashMap();
		List<OpenRateDO> rates = new ArrayList<OpenRateDO>();
		OpenRateDO rate = new OpenRateDO();
		rate.setAuctionId(123456789L);
		rate.setFeedback("好评");
		rate.setFeedbackdate("2012.11.7");
		rate.setRaterNick("demo_rater");
		rate.setItemAttribute("颜色:红色");
		rate.setRaterId(123456L);
		rate.setRaterAvatar("wwc.taobaocdn.com");
		rates.add(rate);
		result.put(rate.getAuctionId(), rates);
		return result;
	}
}
