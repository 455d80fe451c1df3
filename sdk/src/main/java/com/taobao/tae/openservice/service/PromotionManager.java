/*
 * Declares two argument-free queries that list the shop's promotions and its shop coupons as
 * domain lists.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenShopCoupon;
import com.taobao.tae.openservice.domain.OpenShopPromotion;

import java.util.List;

public interface PromotionManager{

	public List<OpenShopPromotion> queryShopPromotions();

	public List<OpenShopCoupon> queryShopCoupons();
	
}
