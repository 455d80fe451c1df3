/*
 * A mutable bean for one rating, with getters and setters only. The ids are boxed Longs that stay
 * null until set. Everything else, including the feedback date and the pictures, is kept as plain
 * strings, so whoever fills or reads the bean handles formatting and parsing.
 */
package com.taobao.tae.openservice.domain;

/**
 * A buyer's rate of an item (auction), with the addresses shown beside it.
 */
public class OpenRateDO {

	private Long id;
	private Long auctionId;
	/**
	 * raterId and raterNick are stored side by side, and nothing here checks that they refer to
	 * the same rater.
	 */
	private Long raterId;
	private String raterNick;
	private String raterAvatar;
	/**
	 * The star image and the rater, item and more-feedback addresses are stored as given; none of
	 * them is checked or built here.
	 */
	private String raterStarImg;
	private String raterUrl;
	private String feedback;
	/**
	 * This is text, not a date type. The lowercase d carries into the accessor names
	 * getFeedbackdate and setFeedbackdate, so bean-property tools will see a property called
	 * feedbackdate.
	 */
	private String feedbackdate;
	private String itemAttribute;
	/**
	 * All the rating pictures are held in a single string, exactly as the producer supplies it.
	 */
	private String ratePics;
	private String auctionUrl;
	private String moreFeedbackUrl;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAuctionId() {
		return auctionId;
	}

	public void setAuctionId(Long auctionId) {
		this.auctionId = auctionId;
	}

	public Long getRaterId() {
		return raterId;
	}

	public void setRaterId(Long raterId) {
		this.raterId = raterId;
	}

	public String getRaterNick() {
		return raterNick;
	}

	public void setRaterNick(String raterNick) {
		this.raterNick = raterNick;
	}

	public String getRaterAvatar() {
		return raterAvatar;
	}

	public void setRaterAvatar(String raterAvatar) {
		this.raterAvatar = raterAvatar;
	}

	public String getRaterStarImg() {
		return raterStarImg;
	}

	public void setRaterStarImg(String raterStarImg) {
		this.raterStarImg = raterStarImg;
	}

	public String getRaterUrl() {
		return raterUrl;
	}

	public void setRaterUrl(String raterUrl) {
		this.raterUrl = raterUrl;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedbackdate() {
		return feedbackdate;
	}

	public void setFeedbackdate(String feedbackdate) {
		this.feedbackdate = feedbackdate;
	}

	public String getItemAttribute() {
		return itemAttribute;
	}

	public void setItemAttribute(String itemAttribute) {
		this.itemAttribute = itemAttribute;
	}

	public String getRatePics() {
		return ratePics;
	}

	public void setRatePics(String ratePics) {
		this.ratePics = ratePics;
	}

	public String getAuctionUrl() {
		return auctionUrl;
	}

	public void setAuctionUrl(String auctionUrl) {
		this.auctionUrl = auctionUrl;
	}

	public String getMoreFeedbackUrl() {
		return moreFeedbackUrl;
	}

	public void setMoreFeedbackUrl(String moreFeedbackUrl) {
		this.moreFeedbackUrl = moreFeedbackUrl;
	}
}
