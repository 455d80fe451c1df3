/*
 * Declares coupon lookups by an array of ids, given as Long or String, together with a user id.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenCouponDO;

import java.util.List;

public interface CouponManager{

	public List<OpenCouponDO> queryByIds(Long[] couponIds, String userId);
	
	public List<OpenCouponDO> queryByIds(String[] couponIds, String userId);
	
}
