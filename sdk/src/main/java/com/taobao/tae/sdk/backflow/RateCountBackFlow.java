/*
 * Fetches the good, normal, bad and total rate counts for one item from the remote detail
 * endpoint. parse turns them into a single OpenRateCountDO, and save persists it through the
 * injected RateCountDAO. The request flow itself comes from AbstractBackFlow.
 */
package com.taobao.tae.sdk.backflow;

import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.sdk.api.json.RateCountData;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.dao.RateCountDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("rateCountBackFlow")
public class RateCountBackFlow extends AbstractBackFlow<OpenRateCountDO> {
    /**
     * url
     */
    private static String RATE_COUNT = "http://rate.taobao.com/detailCommon.htm";
    @Autowired
    private RateCountDAO rateCountDAO;

    /**
     * Package-private constructor sets the inherited request address to the rate count endpoint.
     */
    RateCountBackFlow() {
        REQUEST_URL = RATE_COUNT;
    }

    @Override
    public void save(Collection<OpenRateCountDO> domains) {
        rateCountDAO.save(domains);
    }

    @Override
    public Collection<OpenRateCountDO> parse(String content, Map<String, Object> params) {
        List<OpenRateCountDO> rateCounts = new ArrayList<OpenRateCountDO>(1);
        // Drops the first and last character before parsing the JSON. Content shorter than two
        // characters throws. Content is trimmed first.
        content = content.trim();
        RateCountData result = JacksonUtil.parse(content.substring(1, content.length() - 1), RateCountData.class);
        RateCountData.Count count = result.getData().getCount();
        OpenRateCountDO rateCount = new OpenRateCountDO();
        // Count values are narrowed with intValue, so a count missing from the response throws
        // NullPointerException here.
        rateCount.setBadCount(count.getBad().intValue());
        rateCount.setGoodCount(count.getGood().intValue());
        rateCount.setNormalCount(count.getNormal().intValue());
        rateCount.setTotal(count.getTotal().intValue());
        // The response carries no item id, so it is taken from the request parameters;
        // auctionNumId must be a Long or absent, and any other type throws ClassCastException.
        rateCount.setAuctionId((Long)params.get("auctionNumId"));
        rateCounts.add(rateCount);
        return rateCounts;
    }
}
