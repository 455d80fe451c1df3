/*
 * JPA entity for table SDK_SITETEMPLATE_SHOP, where each row links one site template ID to one
 * shop ID. Hibernate keeps the rows in its second-level cache with read-write concurrency.
 */
package com.taobao.tae.sdk.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 
*@file SiteTemplateShopDO.java
*@describe   站点模板与店铺的对照关系实体类
*/
@Entity(name="SiteTemplateShopDO")
@Table(name = "SDK_SITETEMPLATE_SHOP")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class SiteTemplateShopDO {
	
	/**
	 * Stays null on a new object until the database assigns it from an identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	
	/**
	 * Stored as a string, unlike the integer shop ID; both link columns are mapped as
	 * non-nullable.
	 */
	@Column(name="SITETEMPLATE_ID", nullable=false)
	private String siteTemplateId;
	
	@Column(name="SHOP_ID", nullable=false)
	private Integer shopId;

	public Integer getId(){
		return id;
	}
	public void setId(Integer id){
		this.id = id;
	}
	public String getSiteTemplateId(){
		return siteTemplateId;
	}

	public void setSiteTemplateId(String siteTemplateId){
		this.siteTemplateId = siteTemplateId;
	}
	public Integer getShopId() {
		return shopId;
	}
	public void setShopId(Integer shopId){
		this.shopId = shopId;
	}
}
