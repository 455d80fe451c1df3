/*
 * Holds one shop's descriptive fields, all object types that stay null until set, plus a toString
 * for logging. Nothing here validates a field or derives one field from another, so the logo,
 * owner and count fields must be filled consistently by whoever populates the object.
 */
package com.taobao.tae.openservice.domain;

import java.util.Date;

public class OpenShopDO {

	private Integer id;

	private String title;

	private String mainBusiness;

	private Date startTime;

	/**
	 * ownerId and ownerNick are independent, and setting one does not fill the other.
	 */
	private Long ownerId;

	private String ownerNick;

	/**
	 * Kept separate from shopLogo below. Neither getter falls back to the other, so a caller
	 * reading one gets null if only the other was set.
	 */
	private String logoUrl;

	private String shopLogo;

	private Integer itemCount;

	/**
	 * collectedCount and itemCount are boxed Integers, so unboxing either into an int while it is
	 * unset throws NullPointerException.
	 */
	private Integer collectedCount;

	private String domainName;

	private String introduction;

	private String bulettin;

	private Integer siteId;

	/**
	 * @return siteId
	 */
	public Integer getSiteId() {
		return this.siteId;
	}

	/**
	 * @param siteId
	 *            要设置的 siteId
	 */
	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public void setMainBusiness(String mainBusiness) {
		this.mainBusiness = mainBusiness;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public Integer getItemCount() {
		return itemCount;
	}

	public void setItemCount(Integer itemCount) {
		this.itemCount = itemCount;
	}

	public Integer getCollectedCount() {
		return collectedCount;
	}

	public void setCollectedCount(Integer collectedCount) {
		this.collectedCount = collectedCount;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getOwnerNick() {
		return ownerNick;
	}

	public void setOwnerNick(String ownerNick) {
		this.ownerNick = ownerNick;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getBulettin() {
		return bulettin;
	}

	public void setBulettin(String bulettin) {
		this.bulettin = bulettin;
	}

	@Override
	public String toString() {
		// The label reads "ShopDO" rather than the class name, and every field is listed. Unset
		// fields print as the text "null" through string concatenation.
		return "ShopDO [id=" + id + ", title=" + title + ", mainBusiness="
				+ mainBusiness + ", startTime=" + startTime + ", ownerId="
				+ ownerId + ", ownerNick=" + ownerNick + ", logoUrl=" + logoUrl
				+ ", shopLogo=" + shopLogo + ", itemCount=" + itemCount
				+ ", collectedCount=" + collectedCount + ", domainName="
				+ domainName + ", introduction=" + introduction + ", bulettin="
				+ bulettin + ", siteId=" + siteId + "]";
	}

}
