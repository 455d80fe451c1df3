/*
 * Reads the current user's seller reputation through the injected EvaluateClient, making a fresh
 * lookup on every call. The credit is clamped so it is never negative, while the good-rate text is
 * returned exactly as the client supplies it. The client must be set before either method is
 * called.
 */
package com.taobao.tae.openservice.service.impl;

import com.taobao.rate.client.EvaluateClient;
import com.taobao.rate.domain.dataobject.EvaluateInfo;
import com.taobao.tae.openservice.service.UserInfoQueryManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("openServiceUserInfoQueryManager")
public class UserInfoQueryManagerImpl extends BaseOpendataManager implements UserInfoQueryManager {
    private EvaluateClient evaluateClient;

    public long getSellerCredit() {
        EvaluateInfo evaluateInfo = evaluateClient.getEvaluateInfo(getCurrentUser().getUserId());
        // A negative score such as -3 is reported as 0.
        return evaluateInfo.getSellerScore() > 0 ? evaluateInfo.getSellerScore() : 0;
    }

    public String getSellerGoodRate() {
        EvaluateInfo evaluateInfo = evaluateClient.getEvaluateInfo(getCurrentUser().getUserId());
        return evaluateInfo.getSellerGoodPercent();
    }

    @Autowired
    public void setEvaluateClient(EvaluateClient evaluateClient) {
        this.evaluateClient = evaluateClient;
    }

}
