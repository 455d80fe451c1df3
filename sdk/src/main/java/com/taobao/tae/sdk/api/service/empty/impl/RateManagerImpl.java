/*
 * Answers every rate query with no data: the list queries and parse return empty immutable
 * collections, while the count query returns null. Arguments such as item ids, sizes and the JSON
 * text are never read.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.openservice.service.RateManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

@Resource(name="rateManager")
public class RateManagerImpl implements RateManager {

  public List<OpenRateDO> queryRates(String[] auctionNumIds) {
    return Collections.emptyList();
  }

  public List<OpenRateDO> queryAuctionRates(String auctionNumId) {
    return Collections.emptyList();
  }

  /**
   * Unlike the list methods, this returns null, so callers must check for it before reading
   * counts.
   */
  public OpenRateCountDO queryRateCount(String auctionNumId) {
    return null;
  }

  public List<OpenRateDO> queryShopRates() {
    return Collections.emptyList();
  }

  public List<OpenRateDO> queryAuctionRates(String auctionNumId, Integer size) {
    return Collections.emptyList();
  }

  public List<OpenRateDO> queryShopRates(Integer size) {
    return Collections.emptyList();
  }

  /**
   * The JSON text is not parsed, and the returned map is always empty.
   */
  public Map<Long, List<OpenRateDO>> parse(String json) {
    return Collections.emptyMap();
  }

}
