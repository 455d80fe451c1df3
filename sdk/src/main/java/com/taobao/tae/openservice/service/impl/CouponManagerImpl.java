/*
 * Looks up the current shop's coupon activities by activity id and turns each result into an
 * OpenCouponDO. queryByIds builds a query from the shop's seller id and the given ids, and sends
 * it to the promotion center read client. Each returned combination of coupon and apply record is
 * flattened by asOpenCouponDO into one output object. An unsuccessful result, a null module or any
 * exception yields an empty list. fromString parses comma-separated key:value attribute strings
 * into a map. The read client is set by Spring through the private setter.
 */
package com.taobao.tae.openservice.service.impl;

import com.google.common.collect.Lists;
import com.taobao.promotioncenter.benefit.dataobject.CouponApplyDO;
import com.taobao.promotioncenter.benefit.dataobject.CouponCombDO;
import com.taobao.promotioncenter.benefit.dataobject.CouponDO;
import com.taobao.promotioncenter.client.query.CouponApplyActivityQuery;
import com.taobao.promotioncenter.core.service.impl.CouponComplexReadServiceClient;
import com.taobao.promotioncenter.result.ResultSupport;
import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.service.CouponManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 优惠活动查询接口<br>
 * 
 */
@Component("openServiceCouponManager")
public class CouponManagerImpl extends BaseOpendataManager implements CouponManager {
	private static Log log = LogFactory.getLog(CouponManagerImpl.class);

	/**
	 * Filled in by the autowired setter, so it stays unset if the class is created outside Spring.
	 */
	private CouponComplexReadServiceClient couponComplexReadServiceClient;

	@Override
	@Nonnull
	public List<OpenCouponDO> queryByIds(Long[] idList) {
		List<OpenCouponDO> coupons;
		try {
			CouponApplyActivityQuery query = new CouponApplyActivityQuery();
			// The seller comes from the current shop rather than from the caller, which ties the
			// query to that shop.
			query.setSellerId(getCurrentShop().getUserIDNum());
			query.setActivityId(Arrays.asList(idList));

			ResultSupport<List<CouponCombDO>> result = couponComplexReadServiceClient
					.queryValidCouponBySeller(query);
			// A successful call with a null module is treated like a failure and gives an empty
			// list.
			if (result.isSuccess() && result.getModule() != null) {
				coupons = asOpenCouponDOs(result.getModule());
			} else {
				coupons = Collections.emptyList();
			}
		} catch (Exception e) {
			log.error("query coupon error,activityIds=" + idList + " sellerId="
					+ getCurrentShop().getUserIDNum(), e);
			coupons = Collections.emptyList();
		}
		return coupons;
	}

	private List<OpenCouponDO> asOpenCouponDOs(List<CouponCombDO> couponCombDOs) {
		if (couponCombDOs != null && couponCombDOs.size() <= 0)
			return Collections.emptyList();
		// Keeps the input order, with exactly one output coupon per input combination.
		List<OpenCouponDO> coupons = Lists.newArrayListWithExpectedSize(couponCombDOs.size());
		for (CouponCombDO couponCombDO : couponCombDOs) {
			OpenCouponDO coupon = asOpenCouponDO(couponCombDO);
			coupons.add(coupon);
		}
		return coupons;
	}

	private OpenCouponDO asOpenCouponDO(CouponCombDO couponCombDO) {
		OpenCouponDO openCoupon = new OpenCouponDO();

		CouponApplyDO couponApplyDO = couponCombDO.getCouponApplyDO();
		CouponDO couponDO = couponCombDO.getCouponDO();

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; dates
		// come out like 2020/01/31.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

		openCoupon.setPromotionId(couponDO.getId());
		openCoupon.setCouponName(couponDO.getCouponName());
		openCoupon.setCouponType(couponDO.getCouponType());
		openCoupon.setStartTime(format.format(couponDO.getStartTime()));
		openCoupon.setEndTime(format.format(couponDO.getEndTime()));

		// -- 优惠券基本信息部分
		openCoupon.setDiscount((long) (couponDO.getDiscount() / 100L));
		openCoupon.setStartFee((long) (couponDO.getStartFee() / 100L));

		openCoupon.setSellerId(couponApplyDO.getSellerId());
		openCoupon.setActivityId(couponApplyDO.getId());
		openCoupon.setSkin(couponApplyDO.getSkin());

		openCoupon.setTotalCount(couponApplyDO.getTotalCount());
		return openCoupon;
	}

	private String getSkin(String combSkin) {
		Map<String, String> attr = fromString(combSkin);
		return attr.get("PU");
	}

	public static final Map<String, String> fromString(String attrString) {
		Map<String, String> attrs = new HashMap<String, String>();
		if (StringUtils.isNotBlank(attrString)) {
			// Given "PU:a:b,X:1,Y:", the parts "PU:a:b", "X:1" and "Y:" are each split on colons
			// next.
			String[] arr = attrString.split(",");
			if (null != arr) {
				for (String kv : arr) {
					if (org.apache.commons.lang3.StringUtils.isNotBlank(kv)) {
						String[] ar = kv.split(":");
						// Parts without a colon, such as "abc", are skipped.
						if (null != ar && ar.length >= 2) {
							String key = ar[0];
							String val = ar[1];
							// the PU value itself contains a colon
							if ("PU".equalsIgnoreCase(key) && ar.length > 2) {
								val = val + ":" + ar[2];
							}
							// Empty values are dropped, so "Y:" adds nothing. A repeated key keeps
							// the last value seen.
							if (org.apache.commons.lang3.StringUtils.isNotEmpty(val))
								attrs.put(key, val);
						}
					}
				}
			}
		}
		return attrs;
	}

	/**
	 * Spring calls this private setter to inject the read client.
	 */
	@Autowired
	private void setCouponComplexReadServiceClient(CouponComplexReadServiceClient client) {
		this.couponComplexReadServiceClient = client;
	}
}
