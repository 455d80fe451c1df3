/*
 * Queries a user's items, matched by owner id, by ids, keyword, shop category or price range, then
 * fills a random discount price on the returned entities. Some methods load all of a user's items
 * and filter and page them in memory, six per page, reporting totals through PageNavigator. Others
 * cap rows in the query itself at ItemConstants.QUERY_MAX_COUNT. Sort-type keys are mapped to
 * Hibernate orders once after construction, and getOrder reads that map. When no order applies,
 * queryByIds and queryItems rearrange results into the caller's id order with sortItems.
 */
package com.taobao.tae.sdk.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.tae.openservice.ItemConstants;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository("itemDAO")
public class ItemDAO extends GenericHibernateDAO<OpenItemDO, Long> {
	/**
	 * A single static generator shared by all instances; it supplies both the discount factor and
	 * the coin flip in computeDiscountPrice.
	 */
	private static final Random discountRandom = new Random();

	/**
	 * 根据id和用户UserID组合查询
	 * 
	 * @param ids
	 *            商品主键ID
	 * @param userId
	 *            用户iD
	 * @return 商品列表
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> findByIds(final Long[] ids, final Long userId) {
		// An empty id array returns an immutable empty list without querying.
		if (ids.length < 1) {
			return Collections.emptyList();
		}
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(OpenItemDO.class);
		criteria.add(Restrictions.eq("ownerId", userId));

		criteria.add(Restrictions.in("id", ids));

		// No order or limit is set, so every owned item with a listed id is returned in database
		// order, with discount prices filled in.
		List<OpenItemDO> itemsList = getHibernateTemplate().findByCriteria(
				criteria);
		this.computeDiscountPrice(itemsList);
		return itemsList;
	}

	/**
	 * 根据User ID查询商品 By 用户userID
	 * 
	 * @param userId
	 *            用户的唯一标识
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> findByUserId(Long userId) {
		// Loads every item of the owner, so callers that page over this list work on the full set
		// in memory.
		List<OpenItemDO> itemsList = getHibernateTemplate().find(
				"from OpenItemDO where ownerId = ? ", userId);

		computeDiscountPrice(itemsList);
		return itemsList;
	}

	/**
	 * 根据关键字 和用户ID查询商品
	 * 
	 * @param userId
	 * @param keyword
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> findByKeywordAndUserId(final Long userId,
			@Nullable final String keyword) {
		List<OpenItemDO> itemsList = Collections.emptyList();
		// Only a null or empty keyword returns every item; a whitespace-only keyword still goes
		// through the LIKE branch. No discount price is filled on this path.
		if (StringUtils.isEmpty(keyword)) {
			itemsList = getHibernateTemplate().find(
					"from OpenItemDO where ownerId = ?", userId);
		} else {
			itemsList = getHibernateTemplate().find(
					"from OpenItemDO where ownerId = ? and title like ?",
					new Object[] { userId, "%" + keyword + "%" });
		}
		return itemsList;
	}

	/**
	 * 根据分类和用户名查询
	 * 
	 * @param categoryId
	 * @param userId
	 * @return
	 */
	public PageNavigator queryItemByCategory(final int categoryId,
			final Long userId, final int pageNo, final int count) {
		// Paging happens in memory: all of the user's items are loaded, filtered by category and
		// then sliced. The page start assumes 6 per page, while count caps the page size.
		List<OpenItemDO> items = findByUserId(userId);
		// Items with a null category list are kept, and only items whose list lacks categoryId are
		// removed; a zero or negative categoryId skips filtering.
		if (categoryId > 0) {
			Iterator<OpenItemDO> itemsIterator = items.iterator();
			while (itemsIterator.hasNext()) {
				List<Integer> shopCategoryIdsList = itemsIterator.next()
						.getShopCategoryId();
				if (shopCategoryIdsList != null
						&& !shopCategoryIdsList.contains(categoryId)) {
					itemsIterator.remove();
				}
			}
		}
		final List<OpenItemDO> result = new ArrayList<OpenItemDO>();
		// 每页6条
		final int start = (pageNo - 1) * 6;
		// Example: with 20 matching items, pageNo 2 and count 6 take indices 6 to 11, while pageNo
		// 4 starts at 18 and yields two items.
		for (int i = start; i < items.size() && result.size() < count; i++) {
			result.add(items.get(i));
		}
		// The total uses the full filtered size, not the slice, so 20 items give 4 pages.
		int pageTotal = pageTotal(items.size(), 6);
		return new PageNavigator<OpenItemDO>(result, pageTotal, pageNo,
				items.size());
	}

	/**
	 * 根据记录总数和每页记录数返回总页数
	 * 
	 * @param allCounts
	 * @param pagesize
	 * @return
	 */
	private int pageTotal(int allCounts, int pagesize) {
		// Ceiling division: 13 items at 6 per page leave remainder 1 and give 3 pages, 12 give
		// exactly 2 and 0 give 0. pagesize must be non-zero.
		if (allCounts % pagesize > 0) {
			return allCounts / pagesize + 1;
		} else {
			return allCounts / pagesize;
		}
	}

	/**
	 * 根据关键字查询
	 * 
	 * @param categoryId
	 * @param userId
	 * @param keyword
	 * @param pageNo
	 * @param count
	 * @return
	 */
	public PageNavigator queryItemByKeyword(final int categoryId,
			final Long userId, final String keyword, final int pageNo,
			final int count) {
		// Pages the same way as queryItemByCategory, and these items carry no computed discount
		// because findByKeywordAndUserId skips that step.
		List<OpenItemDO> items = findByKeywordAndUserId(userId, keyword);
		final List<OpenItemDO> result = new ArrayList<OpenItemDO>();
		final int start = (pageNo - 1) * 6;
		for (int i = start; i < items.size() && result.size() < count; i++) {
			result.add(items.get(i));
		}
		return new PageNavigator<OpenItemDO>(result, this.pageTotal(
				items.size(), 6), pageNo, items.size());
	}

	/**
	 * 根据类别查询
	 * 
	 * @param userID
	 *            用户userID
	 * @param catID
	 *            店铺分类ID 可选
	 * @param sortType
	 *            排序类型 可选
	 * @param count
	 *            数量, 至多QUERY_MAX_COUNT个
	 * @return 商品数
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> queryByCategory(final Long userID,
			final Integer catID, final String sortType, final Integer count) {
		// count is clamped to QUERY_MAX_COUNT. Here the limit is applied only after category
		// filtering, not in the query.
		final int recordSize = count > ItemConstants.QUERY_MAX_COUNT ? ItemConstants.QUERY_MAX_COUNT
				: count;
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(OpenItemDO.class);
		criteria.add(Restrictions.eq("ownerId", userID));
		Order order = this.getOrder(sortType);
		if (order != null) {
			criteria.addOrder(order);
		}

		List<OpenItemDO> itemsList = Collections.emptyList();
		// Any failure of the query is swallowed and treated as no items.
		try {
			itemsList = getHibernateTemplate().findByCriteria(criteria);
		} catch (Exception e) {
			itemsList = Collections.emptyList();
		}
		// Category filtering runs in memory over all owned items, and items with a null category
		// list pass.
		if (catID != null && catID > 0) {

			// 过滤按分类
			Iterator<OpenItemDO> itemsIterator = itemsList.iterator();
			while (itemsIterator.hasNext()) {
				OpenItemDO item = itemsIterator.next();
				// 过滤条件1：用户类别
				List<Integer> shopCategoryIdsList = item.getShopCategoryId();
				if (shopCategoryIdsList != null
						&& !shopCategoryIdsList.contains(catID)) {
					itemsIterator.remove();
					continue;
				}
			}
		}

		int itemsListSize = itemsList.size();
		itemsListSize = itemsListSize < recordSize ? itemsListSize : recordSize;
		// subList returns a view of the first recordSize items, and only those receive a discount
		// price.
		itemsList = itemsList.subList(0, itemsListSize);
		computeDiscountPrice(itemsList); // 计算折扣价格
		return itemsList;
	}

	@Override
	public OpenItemDO findById(Long id) {
		// Only a found item gets a discount price; null is returned unchanged.
		OpenItemDO item = super.findById(id);
		if (item != null)
			computeDiscountPrice(item); // 计算折扣价格
		return item;
	}

	/**
	 * 根据关键字查询
	 * 
	 * @param userID
	 *            用户userID
	 * @param keyword
	 *            关键字 可选
	 * @param sortType
	 *            排序类型 可选
	 * @param count
	 *            数量, 至多QUERY_MAX_COUNT个
	 * @return 商品数
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> queryByKeyword(final Long userID,
			final String keyword, final String sortType, final Integer count) {
		final int recordSize = count > ItemConstants.QUERY_MAX_COUNT ? ItemConstants.QUERY_MAX_COUNT
				: count;

		final DetachedCriteria criteria = DetachedCriteria
				.forClass(OpenItemDO.class);
		criteria.add(Restrictions.eq("ownerId", userID));

		if (StringUtils.isNotBlank(keyword)) {
			criteria.add(Restrictions.like("title", "%" + keyword + "%"));
		}
		Order order = this.getOrder(sortType);
		if (order != null) {
			criteria.addOrder(order);
		}

		List<OpenItemDO> itemsList = Collections.emptyList();
		try {
			// Unlike queryByCategory, this method applies the limit in the query, starting at row
			// 0.
			itemsList = getHibernateTemplate().findByCriteria(criteria, 0,
					recordSize);
		} catch (Exception e) {
			itemsList = Collections.emptyList();
		}
		// A query exception also leads here, because the catch leaves the list empty. The fallback
		// is cut to recordSize like the main query.
		if (itemsList.isEmpty()) {
			// 找不到，则返回全部记录
			itemsList = findByUserId(userID);
			int itemsListSize = itemsList.size();
			itemsListSize = itemsListSize < recordSize ? itemsListSize
					: recordSize;
			itemsList = itemsList.subList(0, itemsListSize);
		}

		// Items already priced by findByUserId keep their value, since only a null discount price
		// is filled.
		computeDiscountPrice(itemsList); // 计算折扣价格
		return itemsList;
	}

	/**
	 * Runs once after construction and injection, so the map is filled before any query reads it.
	 * A leading underscore selects descending order on the same property.
	 */
	@PostConstruct
	public void initSortTypeOrderMap() {
		sortTypeOrderMap.put("coefp", Order.asc("commentCount"));
		sortTypeOrderMap.put("_coefp", Order.desc("commentCount"));
		sortTypeOrderMap.put("hotsell", Order.asc("soldCount"));
		sortTypeOrderMap.put("_hotsell", Order.desc("soldCount"));
		sortTypeOrderMap.put("price", Order.asc("price"));
		sortTypeOrderMap.put("_price", Order.desc("price"));
		sortTypeOrderMap.put("newOn", Order.asc("id"));
		sortTypeOrderMap.put("_newOn", Order.desc("id"));
		sortTypeOrderMap.put("HotKeep", Order.asc("collectedCount"));
		sortTypeOrderMap.put("_HotKeep", Order.desc("collectedCount"));
	}

	/**
	 * A blank or unknown sort type yields null, which callers treat as no ordering.
	 */
	private Order getOrder(String sortType) {
		Order order = null;
		if (StringUtils.isNotBlank(sortType)) {
			order = sortTypeOrderMap.get(sortType);
		}
		return order;
	}

	private final Map<String, Order> sortTypeOrderMap = Maps.newHashMap();

	@SuppressWarnings("unchecked")
	public List<OpenItemDO> queryByIds(final Long userID, final Long[] ids,
			final String sortType) {
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(OpenItemDO.class);
		// Duplicates are dropped and first-seen order is kept, so [4, 2, 4] becomes [4, 2].
		List<Long> idsList = ids == null ? Collections.<Long> emptyList()
				: Lists.newArrayList(ids);
		List<Long> idsListCopy = Lists.newArrayList();
		for (Long lg : idsList) {
			if (!idsListCopy.contains(lg)) {
				idsListCopy.add(lg);
			}
		}
		criteria.add(Restrictions.eq("ownerId", userID));
		// 条件：主键ID
		if (!idsListCopy.isEmpty()) {
			criteria.add(Restrictions.in("id", idsListCopy));
		}
		Order order = this.getOrder(sortType);
		if (order != null) {
			criteria.addOrder(order);
		}
		// At most QUERY_MAX_COUNT rows are returned; with no ids, every owned item up to that cap
		// qualifies.
		List<OpenItemDO> itemsList = getHibernateTemplate().findByCriteria(
				criteria, 0, ItemConstants.QUERY_MAX_COUNT);
		List<OpenItemDO> sortedItemsList = Lists.newArrayList(itemsList);
		// 排序
		if (order == null) {
			// 无指定排序规则时，需按ids排序
			this.sortItems(idsListCopy.toArray(new Long[0]), sortedItemsList);
		}
		this.computeDiscountPrice(sortedItemsList); // 计算折扣价
		return sortedItemsList;
	}

	private double getDiscount() {
		// nextInt(101) draws 0 to 100 inclusive, so the factor runs from 0.00 to 1.00 in steps of
		// 0.01.
		return (discountRandom.nextInt(101)) / 100.0;
	}

	private void computeDiscountPrice(OpenItemDO item) {
		if (item == null)
			return;
		// An existing discount price is never overwritten, and an item without a price is left
		// alone.
		if (item.getDiscountPrice() == null) {

			final Double price = item.getPrice();
			if (price != null) {
				double discount = getDiscount();
				// Factors above 0.2 (80 of the 101 draws) scale the price, so 50.0 with 0.75 gives
				// 37.5. Otherwise a coin flip either sets the full price or leaves the discount
				// price null.
				if (discount > 0.2d) {
					double discountPrice = price * discount;
					item.setDiscountPrice(discountPrice);
				} else if (discountRandom.nextBoolean()) {
					item.setDiscountPrice(price);
				}
			}
		}
	}

	private void computeDiscountPrice(final Iterable<OpenItemDO> items) {
		// Applies the single-item rule to each element, changing the items in place.
		Iterator<OpenItemDO> iterator = items.iterator();
		while (iterator.hasNext()) {
			OpenItemDO item = iterator.next();
			this.computeDiscountPrice(item);
		}
	}

	/**
	 * 按照ids指定的顺序重新排列itemsList。
	 * 
	 * @param ids
	 * @param itemsList
	 */
	private void sortItems(final Long[] ids, final List<OpenItemDO> itemsList) {
		// copy item array
		final List<OpenItemDO> itemsListCopy = Lists.newArrayList(itemsList);

		// loop ids, find and switch
		int index = 0;
		// Each id in turn places its matching item at the next position, read from a copy so
		// overwritten slots stay findable. Example: ids [9, 4] with rows [4, 9] give [9, 4]; an id
		// with no row leaves index unchanged.
		for (int i = 0; i < Array.getLength(ids); i++) {
			final Long id = ids[i];
			for (OpenItemDO item : itemsListCopy) {
				final Long itemID = item.getId();

				if (itemID.equals(id)) {
					// switch item
					itemsList.set(index, item);
					index++;
					break;
				}
			}
		}
	}

	/**
	 * 根据条件查找出对应的商品
	 * 
	 * @param userID
	 * @param itemCategory
	 * @param keyword
	 * @param lowPrice
	 * @param highPrice
	 * @param pageNum
	 * @param itemIDs
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<OpenItemDO> queryItems(final Long userID,
			final Integer itemCategory, final String keyword,
			final String lowPrice, final String highPrice, final int pageNum,
			final Long... itemIDs) {

		// 构造Criteria实例
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(OpenItemDO.class);

		List<Long> itemIDsList = itemIDs == null ? Collections
				.<Long> emptyList() : Lists.newArrayList(itemIDs);

		// 条件：主键ID
		if (!itemIDsList.isEmpty()) {
			criteria.add(Restrictions.in("id", itemIDsList));
		}

		// 条件：用户ID
		criteria.add(Restrictions.eq("ownerId", userID));

		// 条件：关键字
		if (StringUtils.isNotBlank(keyword)) {
			criteria.add(Restrictions.like("title", "%" + keyword + "%"));
		}
		// 条件：价格低
		if (NumberUtils.isNumber(lowPrice)) {
			// NumberUtils.isNumber rejects null and non-numeric text, so an invalid bound drops
			// that price condition. Both bounds are inclusive.
			criteria.add(Restrictions.ge("price", Double.valueOf(lowPrice)));
		}
		// 条件：价格高
		if (NumberUtils.isNumber(highPrice)) {
			criteria.add(Restrictions.le("price", Double.valueOf(highPrice)));
		}

		criteria.addOrder(Order.desc("id"));

		// 列表分页，每页6条
		final int itemStartIndex = (pageNum - 1) * 6;

		// Rows are paged six at a time before category filtering, so a filtered page can hold
		// fewer than six items.
		List<OpenItemDO> itemsList = getHibernateTemplate().findByCriteria(
				criteria, itemStartIndex, 6);
		if (itemCategory != null && itemCategory > 0) {
			// 过滤
			Iterator<OpenItemDO> itemsIterator = itemsList.iterator();
			while (itemsIterator.hasNext()) {
				OpenItemDO item = itemsIterator.next();
				// 条件：用户类别
				if (item.getShopCategoryId() != null
						&& !item.getShopCategoryId().contains(itemCategory)) {
					itemsIterator.remove();
					continue;
				}
			}
		}
		List<OpenItemDO> sortedItemsList = Lists.newArrayList(itemsList);
		// 排序
		if (itemIDs != null) {
			// Discount prices are filled in only when an itemIDs array is passed.
			// A repeated id is sorted once.
			this.sortItems(new LinkedHashSet<Long>(itemIDsList).toArray(new Long[0]), sortedItemsList);
			computeDiscountPrice(sortedItemsList); // 计算折扣价格
		}

		return sortedItemsList;
	}

	/**
	 * 保存或者更新商品
	 * 
	 * @param entity
	 *            商品
	 */
	public void saveOrUpdate(OpenItemDO entity) {
		// Hibernate inserts a transient entity and updates a persistent or detached one.
		getHibernateTemplate().saveOrUpdate(entity);
	}

	/**
	 * 查询指定用户的商品数量.
	 * 
	 * @param userID
	 *            用户userID
	 * @param itemIDs
	 *            商品ID 可选
	 * @return 商品数
	 */
	public long getItemsCountByUserID(final Long userID, final Long... itemIDs) {
		// A null or non-positive user id, or a null id array, gives 0, while an empty array counts
		// all owned items.
		if (userID == null || userID < 1 || itemIDs == null) {
			return 0l;
		}
		final List<Long> itemIDsList = itemIDs == null ? Collections
				.<Long> emptyList() : Lists.newArrayList(itemIDs);

		return getHibernateTemplate().execute(new HibernateCallback<Long>() {
			@Override
			public Long doInHibernate(Session session)
					throws HibernateException, SQLException {

				final Criteria criteria = session
						.createCriteria(OpenItemDO.class);
				criteria.add(Restrictions.eq("ownerId", userID));
				if (!itemIDsList.isEmpty()) {
					criteria.add(Restrictions.in("id", itemIDsList));
				}
				// The projection yields one row with the count; an empty result becomes 0.
				criteria.setProjection(Projections.count("id"));
				@SuppressWarnings("unchecked")
				List<Long> records = criteria.list();
				if (records.isEmpty())
					return 0l;
				return records.get(0);
			}
		});
	}

	/**
	 * 从数据库中清除，指定用户的同步来的所有商品.
	 * 
	 * @param userID
	 *            用户userID
	 * @return 商品数
	 */
	public int removeSyncItems(final Long userID) {
		int affectCount = 0;
		List<OpenItemDO> items = Collections.emptyList();
		// The loop repeats until a pass finds nothing, since each deletion shrinks the next
		// query's result.
		do {
			// Integer.MAX_VALUE as the category keeps only items whose category list is null or
			// contains that value, so only those are deleted. Each pass removes at most
			// QUERY_MAX_COUNT items.
			items = queryByCategory(userID, Integer.MAX_VALUE, null,
					ItemConstants.QUERY_MAX_COUNT);
			getHibernateTemplate().deleteAll(items);
			affectCount += items.size();
		} while (CollectionUtils.isNotEmpty(items));

		return affectCount;
	}
}
