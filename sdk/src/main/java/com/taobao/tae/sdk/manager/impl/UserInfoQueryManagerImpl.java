/*
 * Answers seller reputation queries with fixed values, a credit of 100 and a good-rating rate of
 * "100%", whatever the seller or request.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.service.UserInfoQueryManager;

import org.springframework.stereotype.Service;

@Service("userManager")
public class UserInfoQueryManagerImpl implements UserInfoQueryManager {

    /**
     * 获取卖家的综合信用 
     */
    @Override
    public long getSellerCredit() {
        return 100;
    }

    /**
     * 获取卖家的好评率
     */
    @Override
    public String getSellerGoodRate() {

        return "100%";
    }


}
