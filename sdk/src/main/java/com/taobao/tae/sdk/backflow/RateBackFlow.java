/*
 * Loads a batch of rate comments from the remote rate query address, converts each comment into an
 * OpenRateDO in parse, and persists the collection through the injected RateDAO in save. The
 * fetch, and the choice between saving and returning, come from AbstractBackFlow.
 */
package com.taobao.tae.sdk.backflow;

import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.sdk.api.json.RateData;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.dao.RateDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("rateBackFlow")
public class RateBackFlow extends AbstractBackFlow<OpenRateDO> {
    /**
     * url
     */
    private static String RATE_LIST = "http://rate.taobao.com/batch_query_rate.htm";
    @Autowired
    private RateDAO rateDAO;

    /**
     * Package-private constructor points the inherited request address at the batch rate query.
     */
    RateBackFlow() {
        REQUEST_URL = RATE_LIST;
    }

    @Override
    public void save(Collection<OpenRateDO> domains) {
        rateDAO.save(domains);
    }

    @Override
    public Collection<OpenRateDO> parse(String content, Map<String, Object> params) {
        List<OpenRateDO> rateList = new ArrayList<OpenRateDO>(20);
        RateData result = JacksonUtil.parse(content, RateData.class);
        for (RateData.Comment comment: result.getComments()) {
            OpenRateDO rate = new OpenRateDO();
            rate.setId(comment.getAuctionNumId()); // 评论ID
            rate.setRaterNick(comment.getDisplayUserNick()); // 评论用户的昵称
            // The item id is taken from the comment's auction number id.
            rate.setAuctionId(comment.getAuctionNumId()); // 对应Item ID
            // Keeps only the second pipe-separated segment of the SKU, so "color|red" stores
            // "red"; a blank SKU leaves the attribute unset.
            if (StringUtils.isNotBlank(comment.getAuctionSku())) {
                String[] attributes = comment.getAuctionSku().split("\\|");
                rate.setItemAttribute(attributes[1]); // 对应item的属性
            }
            rate.setFeedback(comment.getRateContent()); // 评论内容
            // Dashes in the date become dots, so YYYY-MM-DD is stored as YYYY.MM.DD.
            rate.setFeedbackdate(comment.getRateDate().replaceAll("-", ".")); // 评论日期
            rateList.add(rate);
        }
        return rateList;
    }
}
