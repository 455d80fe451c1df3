/*
 * Looks up coupons for the current shop owner. Both overloads return an empty list when no owner
 * is resolved. Otherwise they pass the ids, the owner's id and the sort type to the DAO, so
 * results are limited to that owner.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.openservice.service.CouponManager;
import com.taobao.tae.sdk.dao.CouponDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 优惠券相关查询
 *
 */
@OpenService
@Service("couponManager")
public class CouponManagerImpl extends BaseManager implements CouponManager {
    @Autowired
    private CouponDAO couponDAO;

    @Nonnull
    @Override
    public List<OpenCouponDO> queryByIds(Long[] idList, String sortType) {
        OpenUserDO user = getCurrentShopOwner();
        if(user == null)
            return Collections.emptyList();

        return couponDAO.findByIdsAndUserId(idList, user.getId(), sortType);
    }

    @Nonnull
    @Override
    public List<OpenCouponDO> queryByIds(String[] idList, String sortType) {
        OpenUserDO user = getCurrentShopOwner();
        if(user == null)
            return Collections.emptyList();

        // Non-numeric strings are skipped and numeric ones are placed from the front in input
        // order; with ids "7", "x", "9" the array holds 7 and 9 in its first two slots.
        Long[] idNumList = new Long[idList.length];
        int i=0;
        for(String id : idList) {
            if (!StringUtils.isNumeric(id)) {
                continue;
            }
            idNumList[i] = Long.valueOf(id);
            i++;
        }

        return couponDAO.findByIdsAndUserId(idNumList, user.getId(), sortType);
    }

}
