/*
 * Returns one fixed URL string from every URI and tag method, whatever item, category, nick,
 * message, style or coupon is passed in.
 */
package com.taobao.tae.sdk.api.service.non.empty.impl;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.URIManager;

import javax.annotation.Resource;

@Resource(name = "uriManager")
public class URIManagerImpl implements URIManager {
	/**
	 * The field is static and not final, so all instances share this value, and a reassignment
	 * would change the result of every method below at once.
	 */
	private static String URI = "http://www.taobao.com/";

	public String detailURI(OpenItemDO item) {
		return URI;
	}

	public String searchURI() {
		return URI;
	}

	public String rateURI() {
		return URI;
	}

	public String shopIntrURI() {
		return URI;
	}

	public String shopCategoryURI(OpenShopCategoryDO shopCategory) {
		return URI;
	}

	public String shopCategoryURI(OpenShopCategoryDO shopCategory,
			String parentCatName) {
		return URI;
	}

	public String contactTag(String userNick) {
		return URI;
	}

	public String favoriteLink() {
		return URI;
	}

	public String getShopUrl() {
		return URI;
	}

	/**
	 * All four supportTag overloads return the same string, so neither style nor isDistributed
	 * alters the output.
	 */
	public String supportTag(String userNick, String alternativeMessage,
			int style, boolean isDistributed) {
		return URI;
	}

	public String supportTag(String userNick, String alternativeMessage,
			int style) {
		return URI;
	}

	public String supportTag(String userNick, String alternativeMessage) {
		return URI;
	}

	public String supportTag(String userNick) {
		return URI;
	}

	public String fetchCouponURI(OpenCouponDO coupon) {
        return URI;
	}
}
