/*
 * A mutable bean holding the fields of one coupon, with getters and setters and no other logic. id
 * and activityId are boxed Longs, so they read as null until set. promotionId, sellerId, discount,
 * startFee, couponType and totalCount are primitives, so an unset value reads as 0 and cannot be
 * told apart from a real zero.
 */
package com.taobao.tae.openservice.domain;

/**
 * A shop coupon of a promotion activity.
 */
public class OpenCouponDO {

	private Long id;
	private Long activityId;
	private long promotionId;
	private long sellerId;
	private String couponName;
	private int couponType;
	/**
	 * Stored exactly as given; this class does no conversion or range check on discount or
	 * startFee.
	 */
	private long discount;
	private long startFee;
	/**
	 * The start and end times are kept as plain strings, so nothing here parses them or checks
	 * that the start comes before the end.
	 */
	private String startTime;
	private String endTime;
	private String skin;
	/**
	 * This is a primitive int, so a total that was never set reads as 0 rather than null.
	 */
	private int totalCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public long getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(long promotionId) {
		this.promotionId = promotionId;
	}

	public long getSellerId() {
		return sellerId;
	}

	public void setSellerId(long sellerId) {
		this.sellerId = sellerId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public long getDiscount() {
		return discount;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	public long getStartFee() {
		return startFee;
	}

	public void setStartFee(long startFee) {
		this.startFee = startFee;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
