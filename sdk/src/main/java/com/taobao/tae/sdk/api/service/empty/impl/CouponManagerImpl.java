/*
 * Answers coupon lookups with nothing: both overloads ignore the ids and sort type and return an
 * empty list.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.service.CouponManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

@Resource(name="couponManager")
public class CouponManagerImpl implements CouponManager {

  /**
   * The returned list is immutable, so adding to it throws UnsupportedOperationException.
   */
  public List<OpenCouponDO> queryByIds(Long[] idList, String sortType) {
    return Collections.emptyList();
  }

  public List<OpenCouponDO> queryByIds(String[] idList, String sortType) {
    return Collections.emptyList();
  }

}
