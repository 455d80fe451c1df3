package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.util.List;

/**
 * Coupon lookups scoped to one user. sortType is a string key, and findByUserId pages results by
 * pageNo and count.
 */
public interface CouponDAO extends GenericDAO<OpenCouponDO, Long> {

	/**
	 * 根据id和用户UserID组合查询
	 * <p>
	 * 
	 * @param ids
	 *            数据库主键ID
	 * @param userId
	 *            用户UserID
	 * @param sortType
	 * @return 优惠券列表
	 */
	List<OpenCouponDO> findByIdsAndUserId(Long[] ids, Long userId,
			String sortType);

	/**
	 * 优惠券翻页查询 By 用户UserID
	 * 
	 * @param couponIds
	 *            优惠券主键ID
	 * @param userId
	 *            用户UserID
	 * @param pageNo
	 *            页号
	 * @param count
	 *            记录数
	 * @param sortType
	 * @return 优惠券列表
	 */
	PageNavigator findByUserId(Long[] couponIds, Long userId,
			int pageNo, int count, String sortType);

	/**
	 * 根据活动优惠券码和用户UserID组合查找
	 * 
	 * @param promotionId
	 *            活动优惠券码
	 * @param userID
	 *            用户UserID
	 * @return 优惠券
	 */
	OpenCouponDO findByPromotinIdAndUserId(Long promotionId, Long userID);

}
