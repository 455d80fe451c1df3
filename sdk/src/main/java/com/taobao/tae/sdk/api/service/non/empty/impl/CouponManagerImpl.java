/*
 * Answers coupon queries with one fixed coupon. Both queryByIds overloads build an identical
 * OpenCouponDO on every call and return it in a new single-element list, whatever ids or sort type
 * are passed.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.service.CouponManager;

import java.util.List;

import javax.annotation.Resource;

@Resource(name = "couponManager")
public class CouponManagerImpl implements CouponManager {
	/**
	 * A new mutable list and coupon are made per call, so a caller that edits the result leaves
	 * later calls unchanged. A null or empty id array is never read and still yields the one
	 * coupon.
	 */
	public List<OpenCouponDO> queryByIds(Long[] idList, String sortType) {
		List<OpenCouponDO> coupons = Lists.newArrayList();
		OpenCouponDO coupon = new OpenCouponDO();
		coupon.setActivityId(123456L);
		coupon.setDiscount(123L);
		coupon.setSellerId(123456L);
		coupon.setSkin("#12345");
		coupon.setStartFee(123L);
		coupon.setCouponName("店铺优惠券");
		coupon.setCouponType(0);
		coupon.setStartTime("2013.01.07");
		coupon.setEndTime("2013.01.08");
		coupon.setTotalCount(12);
		coupon.setPromotionId(12345L);
		coupons.add(coupon);
		return coupons;
	}

	/**
	 * Field values match the Long[] overload exactly, and each copy must be edited separately to
	 * keep both overloads in step.
	 */
	public List<OpenCouponDO> queryByIds(String[] idList, String sortType) {
		List<OpenCouponDO> coupons = Lists.newArrayList();
		OpenCouponDO coupon = new OpenCouponDO();
		coupon.setActivityId(123456L);
		coupon.setDiscount(123L);
		coupon.setSellerId(123456L);
		coupon.setSkin("#12345");
		coupon.setStartFee(123L);
		coupon.setCouponName("店铺优惠券");
		coupon.setCouponType(0);
		coupon.setStartTime("2013.01.07");
		coupon.setEndTime("2013.01.08");
		coupon.setTotalCount(12);
		coupon.setPromotionId(12345L);
		coupons.add(coupon);
		return coupons;
	}
}
