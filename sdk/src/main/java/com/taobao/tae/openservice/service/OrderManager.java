/*
 * Declares the contract for fetching recent paid trade orders, limited by count.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenOrderDO;

import java.util.List;

public interface OrderManager {
	/**
	 * 近期交易订单状态（已付款）
	 * */
	public List<OpenOrderDO> queryOrders(int count);
}
