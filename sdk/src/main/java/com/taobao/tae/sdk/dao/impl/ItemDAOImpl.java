/*
 * Provides Hibernate-backed item lookups scoped to one owner id: id lookups, keyword and category
 * searches, in-memory and database paging, counts and sorting. Sort keys map to Hibernate orders
 * through a map filled after construction. When no order applies, id-list queries are put back
 * into the caller's id order by sortItems. Many lookups pass their results through
 * computeDiscountPrice, which may set a randomized discount price on each item before it is
 * returned.
 */
package com.taobao.tae.sdk.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.tae.openservice.ItemConstants;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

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

@SuppressWarnings({"unchecked"})
@Repository("itemDAO")
public class ItemDAOImpl extends GenericHibernateDAO<OpenItemDO, Long> implements ItemDAO {
    /**
     * 保存Sort
     */
    private final Map<String, Order> sortTypeOrderMap = Maps.newHashMap();

    @Override
    public List<OpenItemDO> findByIds(Long[] ids, Long userId) {
        // An empty array returns an immutable empty list without touching the database, which
        // keeps an empty IN clause out of the query.
        if (ids.length < 1) {
            return Collections.emptyList();
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemDO.class);
        // Restricting by owner means ids belonging to other users are simply absent from the
        // result.
        criteria.add(Restrictions.eq("ownerId", userId));
        criteria.add(Restrictions.in("id", ids));
        List<OpenItemDO> itemsList = (List<OpenItemDO>)getHibernateTemplate().findByCriteria(criteria);
        computeDiscountPrice(itemsList);
        return itemsList;
    }

    @Override
    public List<OpenItemDO> findByUserId(Long userId) {
        // Loads every item of the owner with no limit; callers that page or filter do so in memory
        // on this list.
        List<OpenItemDO> itemsList = getHibernateTemplate().find("from OpenItemDO where ownerId = ? ", userId);
        computeDiscountPrice(itemsList);
        return itemsList;
    }

    @Override
    public List<OpenItemDO> findByKeywordAndUserId(Long userId, @Nullable String keyword) {
        List<OpenItemDO> itemsList = Collections.emptyList();
        // A null or empty keyword returns all of the owner's items; otherwise the title must
        // contain the keyword, where % and _ act as LIKE wildcards. Neither branch sets discount
        // prices.
        if (StringUtils.isEmpty(keyword)) {
            itemsList  = getHibernateTemplate().find("from OpenItemDO where ownerId = ?", userId);
        } else {
            itemsList = getHibernateTemplate().find("from OpenItemDO where ownerId = ? and title like ?",
                userId, "%" + keyword + "%");
        }
        return itemsList;
    }

    @Override
    public PageNavigator queryItemByCategory(int categoryId, Long userId, int pageNo, int count) {
        List<OpenItemDO> items = this.findByUserId(userId);
        // A categoryId of zero or below skips filtering; otherwise items whose shop category
        // collection lacks it are removed from the list in place.
        if (categoryId > 0) {
            Iterator<OpenItemDO> itemsIterator = items.iterator();
            while (itemsIterator.hasNext()) {
                if (!itemsIterator.next().getShopCategoryId().contains(categoryId)) {
                    itemsIterator.remove();
                }
            }
        }
        List<OpenItemDO> result = new ArrayList<OpenItemDO>();
        // Paging runs in memory over the owner's items in the category. The page start assumes 6 per page,
        // while count caps how many are returned; pageNo 2 starts at index 6. pageNo below 1 gives
        // a negative index and throws.
        for (int start = (pageNo - 1) * 6; start < items.size(); start++) {
            if (result.size() < count) {
                result.add(items.get(start));
            } else {
                break;
            }
        }
         // The page total also assumes 6 per page, regardless of count.
         int pageTotal = this.pageTotal(items.size(), 6);
        return new PageNavigator<OpenItemDO>(result, pageTotal, pageNo, items.size());
    }

    // Ceiling division: 13 items at 6 per page give 3 pages, 12 give 2 and 0 give 0.
    private int pageTotal(final int allCounts, final int pagesize) {
        if (allCounts % pagesize > 0) {
            return allCounts / pagesize + 1;
        } else {
            return allCounts / pagesize;
        }
    }

    @Override
    public PageNavigator queryItemByKeyword(int categoryId, Long userId, String keyword, int pageNo, int count) {
        // Uses the same in-memory paging as queryItemByCategory, applied to the keyword match;
        // items from this path get no discount price.
        List<OpenItemDO> items = this.findByKeywordAndUserId(userId, keyword);
        List<OpenItemDO> result = new ArrayList<OpenItemDO>();
        for (int start = (pageNo - 1) * 6; start < items.size(); start++) {
            if (result.size() < count) {
                result.add(items.get(start));
            } else {
                break;
            }
        }
        return new PageNavigator<OpenItemDO>(result, this.pageTotal(items.size(), 6), pageNo, items.size());
    }

    @Override
    public List<OpenItemDO> queryByCategory(Long userID, Integer catID, String sortType, Integer count) {
        // Caps count at ItemConstants.QUERY_MAX_COUNT; a null count throws on unboxing.
        int recordSize = count > ItemConstants.QUERY_MAX_COUNT ? ItemConstants.QUERY_MAX_COUNT : count;
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemDO.class);
        criteria.add(Restrictions.eq("ownerId", userID));
        Order order = getOrder(sortType);
        if (order != null) {
            criteria.addOrder(order);
        }
        List<OpenItemDO> itemsList = Collections.emptyList();
        // Any exception from the query is swallowed and treated as no items.
        try {
            itemsList = (List<OpenItemDO>)getHibernateTemplate().findByCriteria(criteria);
        } catch (Exception e) {
            itemsList = Collections.emptyList();
        }
        // Category filtering happens after the database query and before truncation: the full
        // owner list is fetched, filtered in memory, then cut to recordSize.
        if (catID != null && catID > 0) {
            Iterator<OpenItemDO> itemsIterator = itemsList.iterator();
            while (itemsIterator.hasNext()) {
                OpenItemDO item = itemsIterator.next();
                if (!item.getShopCategoryId().contains(catID)) { // userCategory
                    itemsIterator.remove();
                }
            }
        }

        int itemsListSize = itemsList.size();
        itemsListSize = itemsListSize < recordSize ? itemsListSize : recordSize;
        // subList returns a view backed by the filtered list, not a separate list.
        itemsList = itemsList.subList(0, itemsListSize);
        computeDiscountPrice(itemsList);
        return itemsList;
    }

    @Override
    public OpenItemDO findById(Long id) {
        final OpenItemDO item = super.findById(id);
        // The single-item lookup also gets a discount price, as list lookups do.
        computeDiscountPrice(item);
        return item;
    }

    @Override
    public List<OpenItemDO> queryByKeyword(Long userID, String keyword, String sortType, Integer count) {
        int recordSize = count > ItemConstants.QUERY_MAX_COUNT ? ItemConstants.QUERY_MAX_COUNT : count;
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemDO.class);
        criteria.add(Restrictions.eq("ownerId", userID));
        if (StringUtils.isNotBlank(keyword)) {
            criteria.add(Restrictions.like("title", "%" + keyword + "%"));
        }
        Order order = getOrder(sortType);
        if (order != null) {
            criteria.addOrder(order);
        }
        List<OpenItemDO> itemsList = Collections.emptyList();
        try {
            // Here the database applies the limit, starting at row 0 and returning at most
            // recordSize rows.
            itemsList = (List<OpenItemDO>)getHibernateTemplate().findByCriteria(criteria, 0, recordSize);
        } catch (Exception e) {
            itemsList = Collections.emptyList();
        }
        // An empty result, whether from no match or a swallowed exception, falls back to all of
        // the owner's items cut to recordSize, ignoring keyword and sort order. Those items have
        // their discount recomputed below.
        if (itemsList.isEmpty()){
        	itemsList=findByUserId(userID);
        	int itemsListSize = itemsList.size();
            itemsListSize = itemsListSize < recordSize ? itemsListSize : recordSize;
            itemsList = itemsList.subList(0, itemsListSize);
        }
        computeDiscountPrice(itemsList);
        return itemsList;
    }

    @PostConstruct
    public void initSortTypeOrderMap() {
        // Plain keys sort ascending and the underscore-prefixed variant sorts descending; for
        // example, "_price" puts the most expensive item first and "_newOn" the highest id first.
        sortTypeOrderMap.put("ceofp", Order.asc("commentCount"));
        sortTypeOrderMap.put("_ceofp", Order.desc("commentCount"));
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
     * 获取order
     *
     * @param sortType 排序类型
     * @return 对应的order，没有时为null
     */
    private Order getOrder(final String sortType) {
        Order order = null;
        // A blank or unknown sort type yields null, which callers treat as no database ordering.
        if (StringUtils.isNotBlank(sortType)) {
            return sortTypeOrderMap.get(sortType);
        }
        return order;
    }

    @Override
    public List<OpenItemDO> queryByIds(Long userID, Long[] ids, String sortType) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemDO.class);
        // Null ids behave like an empty array.
        List<Long> idsList = ids == null ? Collections.<Long>emptyList() : Lists.<Long>newArrayList(ids);
        List<Long> idsListCopy = Lists.newArrayList(); // 去重
        // Removes duplicates while keeping first-occurrence order, so [3, 1, 3] becomes [3, 1];
        // this order later drives sortItems. The contains check on a list makes this quadratic in
        // the number of ids.
        for (Long lg : idsList) {
            if (!idsListCopy.contains(lg)) {
                idsListCopy.add(lg);
            }
        }
        criteria.add(Restrictions.eq("ownerId", userID));
        // With no ids, the query has no id restriction and returns up to QUERY_MAX_COUNT of the
        // owner's items.
        if (!idsListCopy.isEmpty()) {
            criteria.add(Restrictions.in("id", idsListCopy));
        }
        Order order = getOrder(sortType);
        if (order != null) {
             criteria.addOrder(order);
        }
        List<OpenItemDO> itemsList = (List<OpenItemDO>)getHibernateTemplate().findByCriteria(
            criteria, 0, ItemConstants.QUERY_MAX_COUNT);
        // sortItems writes into this new ArrayList rather than into the list returned by the
        // query.
        final List<OpenItemDO> sortedItemsList = Lists.newArrayList(itemsList); // 做一份copy;
        // A caller-supplied sort type wins; only without one are items put back into the requested
        // id order.
        if (order == null) {
            sortItems(idsListCopy.toArray(new Long[0]), sortedItemsList);
        }
        computeDiscountPrice(sortedItemsList);
        return sortedItemsList;
    }

    // Shared by all instances; each call draws a fresh factor in [0, 1).
    private static final Random discoutRandom = new Random();
    /**
     * 获取随机discount
     */
    private double getDiscount() {
        return discoutRandom.nextDouble();
    }

    /**
     * 为item设置折扣信息
     * @param item item
     */
    private void computeDiscountPrice(final OpenItemDO item) {
        Double price = item.getPrice();
        if (price != null) {
            double discount = getDiscount();
            // Factors of 0.2 or less leave the discount price untouched. For price 100, a factor
            // of 0.5 stores 50, while a factor of 0.1 stores nothing and any earlier value
            // remains.
            if (discount > 0.2) {
                double discountPrice = price * discount;
                item.setDiscountPrice(discountPrice);
            }
        }
    }

    /**
     * 为items列表设置折扣信息
     * @param items items列表
     */
    private void computeDiscountPrice(final Iterable<OpenItemDO> items) {
        for (Iterator<OpenItemDO> iterator = items.iterator(); iterator.hasNext();) {
            final OpenItemDO item = iterator.next();
            computeDiscountPrice(item);
        }
    }

    /**
     * 对items按照指定的ids进行从新排序
     * @param ids user自定义排序的ids列表
     * @param itemsList 需要进行排序的itemList
     */
    private void sortItems(final Long[] ids, final List<OpenItemDO> itemsList) {
        // Reads from a snapshot because the loop overwrites positions in the list being sorted.
        final List<OpenItemDO> itemsListCopy = Lists.newArrayList(itemsList); // 做一份copy
        int index = 0;
        // Each id places its matching item at the next front position; ids with no match are
        // skipped, and positions after the last match keep their earlier entries. For example, ids
        // [5, 2] over items [2, 5, 7] give [5, 2, 7].
        for (int i = 0; i < Array.getLength(ids); i++) {
            Long id = ids[i];
            for (OpenItemDO item : itemsListCopy) {
                Long itemID = item.getId();
                if (itemID.equals(id)) {
                    itemsList.set(index, item);
                    index++;
                    break;
                }
            }
        }
    }

    @Override
    public List<OpenItemDO> queryItems(Long userID, Integer itemCategory, String keyword, String lowPrice,
        String highPrice, int pageNum, Long... itemIDs) {
        //查询指定IDs(优先)列表信息，根据userNumId、shopCategoryId（scid）、关键字、价格区间查询普通用户宝贝列表数据
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemDO.class);
        // Calling with no id arguments passes an empty array, not null, so only an explicit null
        // reaches the empty-list branch.
        List<Long> itemIDsList = itemIDs == null ? Collections.<Long>emptyList() : Lists.<Long>newArrayList(itemIDs);
        if (!itemIDsList.isEmpty()){
        	criteria.add(Restrictions.in("id",itemIDsList));
        }
        criteria.add(Restrictions.eq("ownerId", userID));
        if (StringUtils.isNotBlank(keyword)) {
            criteria.add(Restrictions.like("title", "%" + keyword + "%"));
        }
        // A price bound applies only when its string parses as a number; anything else drops that
        // bound.
        if (NumberUtils.isNumber(lowPrice)) {
            criteria.add(Restrictions.ge("price", Double.valueOf(lowPrice)));
        }
        if (NumberUtils.isNumber(highPrice)){
            criteria.add(Restrictions.le("price", Double.valueOf(highPrice)));
        }
        // Database paging at 6 per page: pageNum 3 starts at row 12.
        int itemStartIndex = (pageNum - 1) * 6;
        List<OpenItemDO> itemsList = (List<OpenItemDO>) getHibernateTemplate().
            findByCriteria(criteria, itemStartIndex, 6);
        // The category filter runs after paging, so a page can hold fewer than 6 items even when
        // later pages have matches.
        if (itemCategory != null && itemCategory > 0) {
            Iterator<OpenItemDO> itemsIterator = itemsList.iterator();
            while (itemsIterator.hasNext()) {
                final OpenItemDO item = itemsIterator.next();
                if (!item.getShopCategoryId().contains(itemCategory)) {
                    itemsIterator.remove();
                }
            }
        }
        final List<OpenItemDO> sortedItemsList = Lists.newArrayList(itemsList);
        // With no varargs, itemIDs is an empty array, so this branch still runs and leaves the
        // order unchanged; discount prices are set only inside this branch.
        if (itemIDs != null){ // 在指定IDs存在时对查询进行DB进行排序
            sortItems(itemIDs, sortedItemsList);
            computeDiscountPrice(sortedItemsList);
        }
        return sortedItemsList;
    }

    @Override
    public long getItemsCountByUserID(final Long userID, final Long... itemIDs) {
        // Returns 0 when userID is null or below 1, or when itemIDs is explicitly null; an empty
        // id list counts all of the owner's items.
        if (userID != null && userID >= 1 && itemIDs != null){
            final List<Long> itemIDsList = itemIDs == null ? Collections.<Long>emptyList() :
                Lists.<Long>newArrayList(itemIDs);
            return (Long)getHibernateTemplate().execute(new HibernateCallback<Long>() {
                @Override
                public Long doInHibernate(Session session) throws HibernateException, SQLException {
                    final Criteria criteria = session.createCriteria(OpenItemDO.class);
                    criteria.add(Restrictions.eq("ownerId", userID));
                    if (!itemIDsList.isEmpty()) {
                        criteria.add(Restrictions.in("id", itemIDsList));
                    }
                    // The count projection yields one row; the empty check covers the case where
                    // none comes back.
                    criteria.setProjection(Projections.count("id"));
                    List<Long> records = criteria.list();
                    if (records.isEmpty()) {
                        return 0L;
                    }
                    return records.get(0);
                }
            });
        }
        return 0;
    }
}
