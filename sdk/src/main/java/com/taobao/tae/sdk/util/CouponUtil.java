/*
 * Collects the distinct activity IDs, as strings, from a list of coupon objects, and holds shared
 * constants for coupon paging limits, selection conditions, operation codes and start-fee message
 * templates with one %s placeholder.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Sets;
import com.taobao.tae.openservice.domain.OpenCouponDO;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CouponUtil {

	public final static int MAX_COUPON_NUMBER_PER_PAGE = 5;
	public final static int MAX_COUPON_NUMBER_CHOOSE = 12;
	public final static String ALL_COUPON_CONDITION = "all";
	public final static String CHOSEN_COUPON_CONDITION = "selected";
	public static String SHOP_COUPON_START_FEE_MESSAGE = "单笔订单满%s元";
	public static String AUCTION_COUPON_START_FEE_MESSAGE = "单笔订单指定商品满%s元";
	public final static String OPERATE_CHOOSE = "1";
	public final static String OPERATE_CANCEL = "2";
	
	/**
	 * A null or empty list gets an immutable empty set. Otherwise duplicates collapse, so three
	 * coupons sharing one activity yield a one-element set.
	 */
	public static Set<String> getActivityIdsSet(List<OpenCouponDO> coupons){
		
		if(coupons == null || coupons.isEmpty()){
			return Collections.emptySet();
		}
		
    	Set<String> activityIDsSet = Sets.newHashSet();
    	
    	for (OpenCouponDO coupon : coupons) {
			activityIDsSet.add(coupon.getActivityId().toString());
		}
    	
    	return activityIDsSet;
	}
}
