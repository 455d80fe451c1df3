/*
 * String keys that name rate-query operations. As compile-time constants they are copied into
 * calling classes, so a changed value needs those callers recompiled.
 */
package com.taobao.tae.openservice;

public interface MethodKey {
  public static final String QUERY_RATES = "queryRates"; // 根据auctionId查询宝贝 分
  public static final String QUERY_AUCTION_RATES = "queryAuctionRates"; // 根据auctionId查询宝贝
                                                                        // 评
  public static final String QUERY_SHOP_RATES = "queryShopRates"; // 根据shopId查询宝贝 评
  public static final String QUERY_RATE_COUNT = "queryRateCount";
}
