/*
 * Reads coupons through Hibernate criteria, and both queries limit sellerId to 1 or the given
 * user. findByIdsAndUserId filters by optional activity ids. It then either applies one of the
 * whitelisted sort orders, or, when the sort type is blank and ids are given, reorders the results
 * to follow the id array. findByUserId builds on that method: it slices one page out of the full
 * list in memory and wraps it with the page total and the overall count.
 */
package com.taobao.tae.sdk.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.sdk.dao.CouponDAO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository("couponDAO")
public class CouponDAOImpl extends GenericHibernateDAO<OpenCouponDO, Long> implements CouponDAO {

	// 支持排序的列表
	private static Map<String, Order> supportSortTypesOrder = Maps.newHashMap();
	
	static {
		supportSortTypesOrder.put("createTime",Order.asc("createTime"));  // 活动创建时间,升序
		supportSortTypesOrder.put("_createTime",Order.desc("createTime")); // 活动创建时间,降序
		supportSortTypesOrder.put("type",Order.asc("couponType"));  // 活动类型
		supportSortTypesOrder.put("_type",Order.desc("couponType"));
		supportSortTypesOrder.put("discount",Order.asc("discount"));  // 折扣
		supportSortTypesOrder.put("_discount",Order.desc("discount"));
	}
	
	
	@Override
	public List<OpenCouponDO> findByIdsAndUserId(Long[] ids, Long userId, String sortType) {
		DetachedCriteria criteria = DetachedCriteria.forClass(OpenCouponDO.class);
		// Rows of seller 1 are returned along with the user's own rows.
		criteria.add(Restrictions.in("sellerId", new Long[]{1L, userId}));
		if ((ids != null) && (ids.length >= 1)) {
			criteria.add(Restrictions.in("activityId", ids));
		}
		if (StringUtils.isNotBlank(sortType) && supportSortTypesOrder.containsKey(sortType)) {
			criteria.addOrder(supportSortTypesOrder.get(sortType));
		}
		List<OpenCouponDO> couponsList = getHibernateTemplate().findByCriteria(criteria);
		// Each id picks the first fetched coupon with that activity id, so an id without a row is
		// skipped and a repeated id adds the same coupon twice. For example, ids [9, 4] with rows
		// fetched as 4, 9 give 9, 4. A non-blank sortType that is not in the map skips both the
		// sorting and this reordering.
		if (StringUtils.isBlank(sortType) && ids != null && ids.length >= 1) { //如果没有传排序方法，按传入的id顺序排序
			List<OpenCouponDO> result = Lists.newArrayListWithExpectedSize(couponsList.size());
			for (Long id : ids) {
				for(OpenCouponDO coupon: couponsList) {
					if (coupon.getActivityId().equals(id)) {
						result.add(coupon);
						break;
					}
				}
			}
			return result;
		} else {
			return couponsList;
		}
	}

	@Override
	public PageNavigator findByUserId(Long[] ids, Long userId, int pageNo, int count, String sortType) {
		List<OpenCouponDO> coupons = findByIdsAndUserId(ids, userId, sortType);
		// 取出当前页的优惠券
		List<OpenCouponDO> result = new ArrayList<OpenCouponDO>();
		// Page numbers start at 1: pageNo 2 with count 10 copies indexes 10 to 19 and stops early
		// at the end of the list, so a page past the end comes back empty.
		for (int start = (pageNo - 1) * count; (start < coupons.size())
				&& (result.size() < count); start++) {
			result.add(coupons.get(start));
		}
		int pageTotal = pageTotal(coupons.size(), count);
		return new PageNavigator<OpenCouponDO>(result, pageTotal, pageNo, coupons.size());
	}
	
	/**
	 * Rounds the division up: 25 coupons at 10 per page leave remainder 5 and give 3 pages, 20
	 * coupons give exactly 2, and 0 give 0.
	 */
	private int pageTotal(int allCounts, int pagesize) {
		if ((allCounts % pagesize) > 0) {
			return (allCounts / pagesize) + 1;
		}
		return allCounts / pagesize;
	}

	@Override
	public OpenCouponDO findByPromotinIdAndUserId(Long promotionId, Long userId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(OpenCouponDO.class);
		criteria.add(Restrictions.in("sellerId", new Long[]{1L, userId}));
		// A null or non-positive promotionId adds no filter, so the first coupon of either seller
		// is returned; otherwise the first match is returned, or null when there is none.
		if ((promotionId != null) && (promotionId > 0)) {
			criteria.add(Restrictions.eq("promotionId", promotionId));
		}
		List<OpenCouponDO> couponsList = getHibernateTemplate().findByCriteria(criteria);
		return (couponsList == null || couponsList.isEmpty()) ? null : couponsList.get(0);
	}
}
