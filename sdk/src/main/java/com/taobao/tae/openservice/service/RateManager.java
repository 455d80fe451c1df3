package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.MethodKey;
import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.openservice.domain.OpenRateDO;

import java.util.List;
import java.util.Map;

public interface RateManager extends MethodKey {
    
    /**
     * Takes a batch of item ids. The shown implementation accepts 1 to 20 numeric ids and returns
     * an empty list for anything else.
     */
    public List<OpenRateDO> queryRates(String[] auctionNumIds);

    /**
     * 查询单个商品评论,返回最多15个评论
     *
     * @param auctionNumId 商品id
     * @return List<OpenRateDO>
     */
    public List<OpenRateDO> queryAuctionRates(String auctionNumId);

    /**
     * 查询单个商品评论,返回指定size个评论
     *
     * @param auctionNumId 商品id
     * @param size  限制返回评论条数
     * @return List<OpenRateDO>
     */
    public List<OpenRateDO> queryAuctionRates(String auctionNumId, Integer size);
    
    /**
     * 查询单个商品评论统计信息
     * @param auctionNumId 商品id
     * @return OpenRateCountDO
     */
    public OpenRateCountDO queryRateCount(String auctionNumId);

    /**
     * 查询店铺评论,返回最多20条店铺评论
     *
     * @return List<OpenRateDO>
     */
    public List<OpenRateDO> queryShopRates();

    /**
     * 查询店铺评论,返回指定size条(最多20条)店铺评论
     *
     * @param size 限制返回评论条数
     * @return List<OpenRateDO>
     */
    public List<OpenRateDO> queryShopRates(Integer size);

	/**
	 * 解析商品的评论列表json
	 * @param json 评论列表json
	 * @return key:商品id -> value:评论列表
	 */
	public Map<Long, List<OpenRateDO>> parse(String json);
}
