/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): a product of a shop. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain;

import java.util.Date;
import java.util.List;

/**
 * Serializable bean of a shop product's fields; every accessor only reads or writes its field,
 * with no checks, no defaults and no copying of the lists or the Date.
 */
public class ItemDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userId;
	private String title;
	private String picUrl;
	private String detailUrl;
	private double minPrice;
	private double maxPrice;
	private double piecePrice;
	private double promPiecePrice;
	private int soldCount;
	private int commentCount;
	private int collectedCount;
	private int discount;
	private int lotNum;
	private Date gmtCreate;
	private List<Long> groupId;
	private List<String> keyword;
	private boolean isPromProduct;
	private boolean islot;
	private String productUnit;
	private String productPieceUnit;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public double getPiecePrice() {
		return piecePrice;
	}

	public void setPiecePrice(double piecePrice) {
		this.piecePrice = piecePrice;
	}

	public double getPromPiecePrice() {
		return promPiecePrice;
	}

	public void setPromPiecePrice(double promPiecePrice) {
		this.promPiecePrice = promPiecePrice;
	}

	public int getSoldCount() {
		return soldCount;
	}

	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCollectedCount() {
		return collectedCount;
	}

	public void setCollectedCount(int collectedCount) {
		this.collectedCount = collectedCount;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getLotNum() {
		return lotNum;
	}

	public void setLotNum(int lotNum) {
		this.lotNum = lotNum;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public List<Long> getGroupId() {
		return groupId;
	}

	public void setGroupId(List<Long> groupId) {
		this.groupId = groupId;
	}

	public List<String> getKeyword() {
		return keyword;
	}

	public void setKeyword(List<String> keyword) {
		this.keyword = keyword;
	}

	public boolean isIsPromProduct() {
		return isPromProduct;
	}

	public void setIsPromProduct(boolean isPromProduct) {
		this.isPromProduct = isPromProduct;
	}

	public boolean isIslot() {
		return islot;
	}

	public void setIslot(boolean islot) {
		this.islot = islot;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public String getProductPieceUnit() {
		return productPieceUnit;
	}

	public void setProductPieceUnit(String productPieceUnit) {
		this.productPieceUnit = productPieceUnit;
	}
}
