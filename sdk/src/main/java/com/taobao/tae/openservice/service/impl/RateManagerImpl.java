/*
 * Serves item and shop ratings for the current shop from three sources: a batch HTTP endpoint read
 * as GBK JSON (queryRates), the injected FeedCenterReadService (queryAuctionRates, queryRateCount,
 * queryShopRates) and caller-supplied JSON (parse). Every remote query first passes isValid, which
 * checks the ids and bumps a per-method call counter in the map from getCurrentMethodCount,
 * written back through ThreadContextManager, and refuses calls beyond that method's quota. Feed
 * results are sorted newest first and mapped into OpenRateDO objects whose avatar and link URLs
 * use OpenServiceInit domains. Caught failures are logged and yield empty or partial results;
 * queryRateCount can return null.
 */
package com.taobao.tae.openservice.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.feedcenter.domain.FeedAucCountTairDO;
import com.taobao.feedcenter.domain.FeedItemDO;
import com.taobao.feedcenter.domain.FeedItemResultDO;
import com.taobao.feedcenter.domain.query.FeedAucCountQueryDO;
import com.taobao.feedcenter.domain.query.FeedItemQueryDO;
import com.taobao.feedcenter.service.FeedCenterReadService;
import com.taobao.tae.common.util.JsonUtil;
import com.taobao.tae.json.ItemRateData;
import com.taobao.tae.json.RateData;
import com.taobao.tae.openservice.OpenServiceInit;
import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.openservice.service.RateManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name openServiceRateManager; the feed-backed queries need
 * feedCenterReadService injected through its setter before use.
 */
@Component("openServiceRateManager")
public class RateManagerImpl extends BaseOpendataManager implements RateManager {
    /**
     * Path and fixed query string of the batch rate endpoint; getRateListURL appends the itemIds
     * parameter after it with an ampersand.
     */
    private static String RATE_LIST = "/batch_query_rate.htm?source=wangpu";
    /**
     * Appended to the avatar domain for every rate, followed by the rater's id.
     */
    private static String URI = "/avatar/getAvatar.do";
    
    /**
     * These URL templates are filled by String.format with a domain from OpenServiceInit first,
     * then ids or paths in order.
     */
    private static String AUCTION_URL = "http://item.%s/item.htm?id=%s";
    private static String RATER_STAR_PIC_URL = "%s/sys/common/icon/rank_s/%s";
    private static String RATE_PIC_URL = "http://img.%s/bao/uploaded/%s";
    private static String RATER_URL = "http://i.%s/%s/tlive/taodanList.htm";
    private static String MORE_FEEDBACK_URL = "http://i.%s/%s/tlive/detail.htm?item_id=%s";
    /**
     * Ascending exclusive upper bounds for rater score levels: getRateLevel returns the index of
     * the first bound above the score, so these 21 entries line up with the 21 entries of each
     * RATE_PICTURE row.
     */
    private static final int RATE_RANGE[] = {4, 11, 41, 91, 151, 251, 501, 1001, 2001, 5001, 10001,
            20001, 50001, 100001, 200001, 500001, 1000001, 2000001, 5000001, 10000001, 2147483647};
    
    /**
     * Two rows of star image file names indexed by level; parse only reads row 0. Index 0 is the
     * entry for scores below 4 or not below the last bound.
     */
    private static final String RATE_PICTURE[][] = {{"", "b_red_1.gif", "b_red_2.gif", "b_red_3.gif", "b_red_4.gif",
            "b_red_5.gif", "b_blue_1.gif", "b_blue_2.gif", "b_blue_3.gif", "b_blue_4.gif",
            "b_blue_5.gif", "b_cap_1.gif", "b_cap_2.gif", "b_cap_3.gif", "b_cap_4.gif",
            "b_cap_5.gif", "b_crown_1.gif", "b_crown_2.gif", "b_crown_3.gif", "b_crown_4.gif",
            "b_crown_5.gif" },
            {"", "s_red_1.gif", "s_red_2.gif", "s_red_3.gif", "s_red_4.gif", "s_red_5.gif",
            "s_blue_1.gif", "s_blue_2.gif", "s_blue_3.gif", "s_blue_4.gif", "s_blue_5.gif",
            "s_cap_1.gif", "s_cap_2.gif", "s_cap_3.gif", "s_cap_4.gif", "s_cap_5.gif",
            "s_crown_1.gif", "s_crown_2.gif", "s_crown_3.gif", "s_crown_4.gif", "s_crown_5.gif" }};

    /**
     * Per-method call quotas passed to isValid: once a method's counter passes its quota, that
     * method returns an empty result, or null for queryRateCount.
     */
    private static final int QUERY_RATES_PER_PAGE_REQUEST_COUNT = 3;
    private static final int QUERY_RATE_COUNT_PER_PAGE_REQUEST_COUNT = 30;
    private static final int QUERY_SHOP_RATES_PER_PAGE_REQUEST_COUNT = 1;
    private static final int QUERY_AUCTION_RATES_PER_PAGE_REQUEST_COUNT = 30;

    private static Log log = LogFactory.getLog(RateManagerImpl.class);
    /**
     * Backs queryAuctionRates, queryRateCount and queryShopRates; set through
     * setFeedCenterReadService.
     */
    private FeedCenterReadService feedCenterReadService;
    
    /**
     * 查询试用报告,如果客户端传入的id数量不在1到20之间则返回空列表
     *
     * @param auctionNumIds
     */
    @Override
    @Nonnull
    public List<OpenRateDO> queryRates(String[] auctionNumIds) {
        List<OpenRateDO> rates = new ArrayList<OpenRateDO>(20);

        // Empty, over-20 or non-numeric id arrays are rejected before the quota is touched; a
        // validated call counts against the limit of 3 even if the request then fails.
        if (!isValid(auctionNumIds, "queryRates", QUERY_RATES_PER_PAGE_REQUEST_COUNT)) {
            return rates;
        }

        InputStream inputStream = null;
        try {
            // For ids 123 and 456 and shop owner 789 the itemIds parameter becomes
            // 123_789,456_789.
            URL url = getRateListURL(auctionNumIds);
            inputStream = url.openStream();
            // The body is decoded as GBK and trimmed before JSON parsing; only IOException is
            // caught here, so a failed open or read is logged and the list is returned empty.
            String content = IOUtils.toString(inputStream, "GBK").trim();
            parseRates(content, rates);
        } catch (IOException e) {
            log.error("query rates error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + ",auctionIds=" + Arrays.toString(auctionNumIds) + "]", e);
        } finally {
            // Runs on every path, including when openStream failed and inputStream is still null.
            IOUtils.closeQuietly(inputStream);
        }

        return rates;
    }
    
    /**
     * 查询单个商品评论,返回最多15个评论
     *
     * @param auctionNumId 商品id
     * @return List<OpenRateDO>
     */
    @Override
    @Nonnull
    public List<OpenRateDO> queryAuctionRates(String auctionNumId) {
        return queryAuctionRates(auctionNumId, 15);
    }

    /**
     * 查询单个商品评论,返回指定size个评论
     *
     * @param auctionNumId 商品id
     * @param size  限制返回评论条数
     * @return List<OpenRateDO>
     */
    @Override
    @Nonnull
    public List<OpenRateDO> queryAuctionRates(String auctionNumId, Integer size) {
        // Null or non-positive sizes return at once without counting against the quota; larger
        // sizes are capped at 15.
        if (size == null || size <= 0) {
            return new ArrayList<OpenRateDO>();
        }
        
        if (size > 15) {
            size = 15;
        }

        List<OpenRateDO> rates = new ArrayList<OpenRateDO>(size);

        // The single id must be digits only; each validated call uses one of the 30 allowed
        // queryAuctionRates calls.
        if (!isValid(new String[]{auctionNumId}, "queryAuctionRates", QUERY_AUCTION_RATES_PER_PAGE_REQUEST_COUNT)) {
            return rates;
        }

        try {
            // The numeric flags below go to the feed service as they are; fetch size and page size
            // both equal the capped size, so page 1 holds the whole result.
            FeedItemQueryDO query = new FeedItemQueryDO();
            query.setRatedUid(getCurrentShop().getUserIDNum());
            query.setShowContent(1);
            query.setReceivedOrSend(0);
            query.setCurrentPageNum(1);
            query.setFetchSize(size);
            query.setPageSize(size);
            query.getInclusivedBizType().add(0);
            query.setRaterType(0);
            // A digits-only id too long for a long makes Long.valueOf throw NumberFormatException,
            // which the catch turns into an empty list.
            query.setAucNumId(Long.valueOf(auctionNumId));
            query.setOrderType("sort_weight");
            query.setSourceMonitor("wangpu");
            FeedItemResultDO<FeedItemDO> feedItem = feedCenterReadService.queryFeedItems(query);
            List<FeedItemDO> feeds = feedItem.getDataList();
            // The service's order is replaced by newest-first creation time before conversion.
            sort(feeds);
            convertFeedItem2OpenRate(rates, feeds);
        } catch (Exception e) {
            // Any exception, including an unset feedCenterReadService, leaves rates holding
            // whatever was added before it.
            log.error("query auction rates error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + "auctionId=" + auctionNumId + "]", e);
        }
        
        return rates;        
    }
    
    @Override
    public OpenRateCountDO queryRateCount(String auctionNumId) {
        // Stays null when validation fails or when an exception is thrown before the result object
        // is created.
        OpenRateCountDO rateCount = null;
        
        // Uses its own counter key, queryRateCount, with a quota of 30.
        if (!isValid(new String[]{auctionNumId}, "queryRateCount", QUERY_RATE_COUNT_PER_PAGE_REQUEST_COUNT)) {
            return rateCount;
        }
        
        try {
            FeedAucCountQueryDO query = new FeedAucCountQueryDO();
            query.setAucNumId(Long.valueOf(auctionNumId));
            query.setUserId(getCurrentShop().getUserIDNum());
            FeedAucCountTairDO count = feedCenterReadService.getFeedAucCountDOWithTair(query);
            // Created before the null check, so a null count from the service yields an object
            // with unset counts rather than null.
            rateCount = new OpenRateCountDO();
            if (count != null) {
                rateCount.setGoodCount(count.getAllGoodCount());
                rateCount.setNormalCount(count.getAllNormalCount());
                rateCount.setBadCount(count.getAllBadCount());
                // Total is the sum of the three counts: 10 good, 2 normal and 1 bad give 13.
                rateCount.setTotal(count.getAllGoodCount() + count.getAllNormalCount() + count.getAllBadCount());
            }
        } catch (Exception e) {
            log.error("query rate count error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + ",auctionIds=" + auctionNumId + "]", e);
        }
        
        return rateCount;
    }
    
    @Override
    @Nonnull
    public List<OpenRateDO> queryShopRates() {
        return queryShopRates(20);
    }
    
    @Override
    @Nonnull
    public List<OpenRateDO> queryShopRates(Integer size) {
        // Same early return and clamp as queryAuctionRates, with a cap of 20.
        if (size == null || size <= 0) {
            return new ArrayList<OpenRateDO>();
        }
        
        if (size > 20) {
            size = 20;
        }
        
        List<OpenRateDO> shopRates = new ArrayList<OpenRateDO>(size);
        
        // No ids to check; with a quota of 1 only the first queryShopRates call counted in a given
        // counter map returns data, and later ones get an empty list.
        if (!isValid("queryShopRates", QUERY_SHOP_RATES_PER_PAGE_REQUEST_COUNT)) {
            return shopRates;
        }
        
        try {
            // Differs from the queryAuctionRates query only in having no item id set.
            FeedItemQueryDO query = new FeedItemQueryDO();
            query.setRatedUid(getCurrentShop().getUserIDNum().longValue());
            query.setShowContent(1);
            query.setReceivedOrSend(0);
            query.setCurrentPageNum(1);
            query.setFetchSize(size);
            query.setPageSize(size);
            query.getInclusivedBizType().add(0);
            query.setRaterType(0);
            query.setOrderType("sort_weight");
            query.setSourceMonitor("wangpu");
            FeedItemResultDO<FeedItemDO> feedItem = feedCenterReadService.queryFeedItems(query);
            List<FeedItemDO> feeds = feedItem.getDataList();
            sort(feeds);
            convertFeedItem2OpenRate(shopRates, feeds);
        } catch (Exception e) {
            log.error("query shop rates error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + "]", e);
        }

        return shopRates;
    }

	@Override
	@Nonnull
	public Map<Long, List<OpenRateDO>> parse(String json) {
		// LinkedHashMap keeps items in the order they appear in the JSON; a repeated item id
		// replaces the earlier list but keeps its first position.
		Map<Long, List<OpenRateDO>> openRateMap = Maps.newLinkedHashMap();
		try {
			// Parses a JSON array of items, each with an id and a comment list; any exception,
			// malformed JSON included, is logged and the map built so far is returned.
			List<ItemRateData> itemRates = (List<ItemRateData>) JsonUtil.parseJson(json, new TypeReference<List<ItemRateData>>() {});
			if (itemRates != null && itemRates.size() > 0) {
				for (ItemRateData rateData : itemRates) {
					Long itemId = rateData.getItemId();
					List<ItemRateData.Comment> comments = rateData.getComments();
					List<OpenRateDO> rates = Lists.newArrayList();
					// Items without comments still get an entry with an empty list, so each item
					// parsed before any failure appears as a key.
					if (comments != null && comments.size() > 0) {
						for (ItemRateData.Comment comment : comments) {
							OpenRateDO rate = new OpenRateDO();
							rate.setAuctionId(itemId);
							rate.setRaterAvatar(OpenServiceInit.getFullAvatarDomain() + URI + "?userId=" + comment.getRaterId());
							rate.setRaterId(comment.getRaterId());
							rate.setRaterNick(comment.getRaterNick());
							rate.setFeedback(comment.getComment());
							rate.setFeedbackdate(comment.getDate());
							// Picture URLs are stored as one string in list format, not as
							// separate values.
							rate.setRatePics(getRatePicsUrl(comment.getPicURLs()));
							rate.setAuctionUrl(String.format(AUCTION_URL, OpenServiceInit.taobaoDomain, itemId));
							rate.setRaterUrl(String.format(RATER_URL, OpenServiceInit.taobaoDomain, comment.getRaterId()));
							// The more-feedback link puts the rater id in the path and the item id
							// in item_id.
							rate.setMoreFeedbackUrl(String.format(MORE_FEEDBACK_URL, OpenServiceInit.taobaoDomain, comment.getRaterId(), itemId));
							// Star images always come from row 0 of RATE_PICTURE, chosen by the
							// rater's score level.
							rate.setRaterStarImg(String.format(RATER_STAR_PIC_URL, OpenServiceInit.assetsServer, getRateLevelPic(comment.getRaterStar(), 0)));
							rates.add(rate);
						}
						openRateMap.put(itemId, rates);
					} else {
						openRateMap.put(itemId, rates);
					}
				}
			}
		} catch (Exception e) {
			log.error("parse items' rates failed", e);
		}
		return openRateMap;
	}

	/**
	 * Prefixes each path with the image CDN template and returns List.toString() of the results,
	 * so two paths give a bracketed string of two URLs joined by a comma and a space; null or
	 * empty input gives "[]".
	 */
	private String getRatePicsUrl(List<String> paths) {
		List<String> fullPath = Lists.newArrayList();
		if (paths != null && paths.size() > 0) {
			for (String path : paths) {
				fullPath.add(String.format(RATE_PIC_URL, OpenServiceInit.imgCdnDomain, path));
			}
		}
		
		return fullPath.toString();
	}

	/**
	 * Maps each comment from the batch endpoint into an OpenRateDO appended to rates; the picture
	 * and link fields that parse fills are left unset here.
	 */
	private void parseRates(String content, List<OpenRateDO> rates) throws IOException {
        RateData result = (RateData) JsonUtil.parseJson(content, RateData.class);
        for (RateData.Comment comment : result.getComments()) {
            OpenRateDO rate = new OpenRateDO();
            rate.setAuctionId(comment.getAuctionNumId());
            rate.setFeedback(comment.getRateContent());
            // Hyphens in the date become dots, matching the dotted date style that
            // convertFeedItem2OpenRate produces.
            rate.setFeedbackdate(comment.getRateDate().replaceAll("-", "."));
            rate.setRaterNick(comment.getDisplayUserNick());
            rate.setRaterId(comment.getDisplayUserNumId());
            rate.setRaterAvatar(OpenServiceInit.getFullAvatarDomain() + URI + "?userId=" + comment.getDisplayUserNumId());

            rates.add(rate);
        }
    }
    
    /**
     * Pairs each id with the shop owner id as id_userId and joins the pairs with commas.
     */
    private URL getRateListURL(String[] auctionNumIds) throws MalformedURLException {
        Long userId = getCurrentShop().getUserIDNum();
        StringBuilder sb = new StringBuilder("http://rate.");
        sb.append(OpenServiceInit.taobaoDomain).append(RATE_LIST);
        sb.append("&").append("itemIds=");
        for (String auctionId : auctionNumIds) {
            sb.append(auctionId).append("_").append(userId).append(",");
        }
        // Drops the trailing comma left by the loop; isValid has already required at least one id,
        // so the last character is that comma.
        sb.deleteCharAt(sb.length() - 1);

        return new URL(sb.toString());
    }

    /**
     * Checks run in order: count between 1 and 20, every id digits only (null fails
     * StringUtils.isNumeric), then the call quota, so rejected ids never consume quota.
     */
    private boolean isValid(String[] auctionNumId, String methodName, int num) {
        boolean valid = true;

        if (auctionNumId.length < 1 || auctionNumId.length > 20) {
            valid = false;
        }

        if (valid) {
            for (String auctionId : auctionNumId) {
                if (!StringUtils.isNumeric(auctionId) ) {
                    valid = false;
                    break;
                }
            }
        }

        if (valid) {
            valid = isValid(methodName, num);
        }

        return valid;
    }
    
    /**
     * Counts the call under methodName even when it is rejected, then stores the map back through
     * ThreadContextManager. With num 3, calls one to three pass and the fourth and later fail.
     */
    private boolean isValid(String methodName, int num) {
        boolean valid = true;

        Map<String, Integer> methodCount = getCurrentMethodCount();
        // A missing map is replaced by a fresh one, so the first call counts from zero.
        if (methodCount == null) {
            methodCount = new HashMap<String, Integer>();
        }

        Integer count = methodCount.get(methodName) == null ? 0 : methodCount.get(methodName);
        methodCount.put(methodName, count + 1);
        ThreadContextManager.addCurrentMethodCount(methodCount);

        if (count + 1 > num) {
            valid = false;
        }

        return valid;
    }

    /**
     * When isAnony is 1 the nick shrinks to its first character, three asterisks and its last
     * character: abcde becomes a***e and a one-letter nick x becomes x***x; any other flag keeps
     * the nick.
     */
    private String anony(Integer isAnony, String nick) {
        if (isAnony == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtil.substring(nick, 0, 1));
            sb.append("***");
            sb.append(StringUtil.substring(StringUtil.reverse(nick), 0, 1));
            return sb.toString();
        } else {
            return nick;
        }
    }

    /**
     * Sorts in place with the newest gmtCreate first, since the comparator returns 1 when o1 is
     * earlier; Collections.sort is stable, so equal times keep the service's order. Null or empty
     * lists are left alone.
     */
    private void sort(List<FeedItemDO> feeds) {
        if (feeds != null && feeds.size() > 0) {
            Collections.sort(feeds, new Comparator<FeedItemDO>() {
                @Override
                public int compare(FeedItemDO o1, FeedItemDO o2) {
                    if (o1.getGmtCreate().before(o2.getGmtCreate())) {
                        return 1;
                    } else if (o1.getGmtCreate().after(o2.getGmtCreate())) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Appends one OpenRateDO per feed in list order, with the date formatted as yyyy.MM.dd
     * HH:mm:ss and the nick passed through anony.
     */
    private void convertFeedItem2OpenRate(List<OpenRateDO> rates,
            List<FeedItemDO> feeds) {
        if (feeds != null && feeds.size() > 0) {
            // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is
            // shared between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            for (FeedItemDO feed : feeds) {
                OpenRateDO rate = new OpenRateDO();
                rate.setFeedback(feed.getFeedback());
                rate.setAuctionId(feed.getAucNumId());
                rate.setFeedbackdate(format.format(feed.getGmtCreate()));
                rate.setRaterNick(anony(feed.getAnony(), feed.getRaterUserNick()));
                rate.setRaterId(feed.getRaterUid());
                rate.setRaterAvatar(OpenServiceInit.getFullAvatarDomain() + URI + "?userId=" + feed.getRaterUid());
                rates.add(rate);
            }
        }
    }
    
    /**
     * type selects the RATE_PICTURE row and the score's level selects the column.
     */
    private static String getRateLevelPic(int score, int type) {
        return RATE_PICTURE[type][getRateLevel(score)];
    }
    
    /**
     * Finds the first bound greater than score: a score of 10 stops at 11, index 1, which is
     * b_red_1.gif in row 0, and scores 4 to 10 share that level. Scores below 4, negative scores
     * and Integer.MAX_VALUE, which is below no bound, all give level 0.
     */
    private static int getRateLevel(int score) {
        int level = 0;
        for (int i=0; i<RATE_RANGE.length; i++) {
            if (score < RATE_RANGE[i]) {
                level = i;
                break;
            }
        }
        
        return level;
    }

    public void setFeedCenterReadService(FeedCenterReadService feedCenterReadService) {
        this.feedCenterReadService = feedCenterReadService;
    }
}
