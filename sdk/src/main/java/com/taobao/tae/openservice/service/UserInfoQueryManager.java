package com.taobao.tae.openservice.service;

/**
 * 获取当前登陆用户信息查询服务，分淘宝和天猫
 * 
 */
public interface UserInfoQueryManager{

	/**
	 * 返回淘宝店铺卖家星级LV
	 */
	public long getSellerCredit();
	
	/**
	 * 返回天猫商家好评率
	 */
	public String getSellerGoodRate();
	
}
