/*
 * Declares storage of per-auction rate counts: a lookup by auction number, a bulk save and a
 * save-or-update of one row.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenRateCountDO;

import java.util.Collection;

public interface RateCountDAO extends GenericDAO<OpenRateCountDO, String>{
	
	OpenRateCountDO queryRateCount(Long auctionNumId);
	
	void save(Collection<OpenRateCountDO> rateCounts);
	
	void saveOrUpdateRateCount(OpenRateCountDO domain);

}
