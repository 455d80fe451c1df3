/*
 * Holds a shop coupon's expiry, issue counts and use condition. Callers set every field, and only
 * getUseCondition transforms its value.
 */
package com.taobao.tae.openservice.domain;

import java.util.Date;

public class OpenShopCoupon {

	/**
	 * 过期时间
	 */
	private Date expiryTime;

	private Integer totalCount;

	private Integer appliedCount;

	private Integer limitCount;

	private long useCondition;

	public Date getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Date expiryTime) {
		this.expiryTime = expiryTime;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getAppliedCount() {
		return appliedCount;
	}

	public void setAppliedCount(Integer appliedCount) {
		this.appliedCount = appliedCount;
	}

	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}

	public long getUseCondition() {
		// Integer division drops the remainder, so after setUseCondition(1999) this returns 19. A
		// set-then-get round trip therefore does not preserve the value.
		return useCondition / 100;
	}

	public void setUseCondition(long useCondition) {
		this.useCondition = useCondition;
	}

}
