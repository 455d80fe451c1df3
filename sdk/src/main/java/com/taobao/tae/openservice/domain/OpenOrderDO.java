package com.taobao.tae.openservice.domain;

/** An order of the shop, as OrderManager.queryOrders answers it. */
public class OpenOrderDO {
}
