/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): a shop. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain;

import java.util.Date;

/**
 * Serializable bean of a shop's fields whose accessors only read or write them, without checks.
 */
public class ShopDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private int shopNumber;
	private String shopUrl;
	private Date openTime;
	private String shopName;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public int getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(int shopNumber) {
		this.shopNumber = shopNumber;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public Date getOpenTime() {
		return openTime;
	}

	public void setOpenTime(Date openTime) {
		this.openTime = openTime;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
