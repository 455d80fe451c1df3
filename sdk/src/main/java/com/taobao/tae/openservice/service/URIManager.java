/*
 * Declares builders of URI and tag strings for shop pages: item detail, search, rating, shop
 * introduction and category pages (optionally with a query), favorite and shop links, coupon
 * fetching, and contact or support tags. The four supportTag overloads add linkText, capacity and
 * isRel after nick, one argument at a time.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;

public interface URIManager{

	public String detailURI(OpenItemDO item);

	public String searchURI();

	public String rateURI();

	public String shopIntrURI();

	public String shopCategoryURI(OpenShopCategoryDO shopCategoryDO);

    public String shopCategoryURI(OpenShopCategoryDO shopCategoryDO, String query);
	
	public String contactTag(String linkText);

	public String favoriteLink();

	public String getShopUrl();
	
	public String supportTag(String nick, String linkText, int capacity, boolean isRel);
	
	public String supportTag(String nick, String linkText, int capacity);
	
	public String supportTag(String nick, String linkText);
	
	public String supportTag(String nick);
	
	public String fetchCouponURI(OpenCouponDO coupon);
	
}
