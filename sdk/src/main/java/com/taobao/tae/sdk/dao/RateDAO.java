/*
 * Declares storage of rate rows keyed by Long id: paged and full lookups by auction number, a
 * count lookup per auction, a bulk save, a lookup by an array of ids, and a save-or-update.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenRateDO;

import java.util.Collection;
import java.util.List;

public interface RateDAO extends GenericDAO<OpenRateDO, Long>{

    List<OpenRateDO> queryRates(final Long auctionNumId, final int beginIndex, final int endIndex);

    List<OpenRateDO> queryRates(final Long auctionNumId);
    
    OpenRateDO queryRateCount(final Long auctionNumId);
    
    void save(Collection<OpenRateDO> rates);
    
    List<OpenRateDO> queryRatesByIds(final Long[] rateIds);
    
    void saveOrUpdateRate(OpenRateDO domain);
}
