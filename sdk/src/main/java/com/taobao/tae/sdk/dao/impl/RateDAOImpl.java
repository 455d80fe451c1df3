/*
 * Reads and writes product rate records (OpenRateDO) through Hibernate as the Spring repository
 * bean rateDAO. The query methods build a DetachedCriteria, add an item filter only for positive
 * ids, sort by feedbackdate descending and run it through the inherited HibernateTemplate. save
 * runs a batch of saveOrUpdateRate calls inside one session transaction, so the batch commits or
 * rolls back as a unit.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenRateDO;
import com.taobao.tae.sdk.dao.RateDAO;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 评论数据操作.
 */
@Repository(value = "rateDAO")
public class RateDAOImpl extends
        GenericHibernateDAO<OpenRateDO, Long> implements RateDAO {

    /**
     * 查询评论列表.
     *
     * @param auctionNumId 商品编号
     * @param ratePics     大于0只查带图评论，等于0只查无图评论，小于0不限
     * @param size         最多返回的条数
     * @return 商品的评论列表
     */
    @Override
    public List<OpenRateDO> queryRates(Long auctionNumId, int ratePics, int size) {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(OpenRateDO.class);
        // A null auctionNumId fails here when it is unboxed. Zero or a negative id adds no item
        // filter, so rates of every item are matched.
        if (auctionNumId > 0L) {
            criteria.add(Restrictions.eq("auctionId", auctionNumId));
        }
        if (ratePics > 0) {
            // A rate counts as having pictures when its ratePics column is neither null nor the
            // empty string. The zero branch matches exactly the other rows.
            criteria.add(Restrictions.and(Restrictions.ne("ratePics", ""), Restrictions.isNotNull("ratePics")));
        } else if (ratePics == 0) {
            criteria.add(Restrictions.or(Restrictions.eq("ratePics", ""), Restrictions.isNull("ratePics")));
        }
        criteria.addOrder(Order.desc("feedbackdate"));
        // Rows start at offset 0 and are capped at size. With the descending feedbackdate order,
        // this returns the newest size rates.
        return getHibernateTemplate().findByCriteria(criteria, 0, size);
    }

    /**
     * 查询评论列表.
     *
     * @param auctionNumId 商品编号
     * @return 商品的评论列表
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OpenRateDO> queryRates(Long auctionNumId) {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(OpenRateDO.class);
        if (auctionNumId > 0L) {
            criteria.add(Restrictions.eq("auctionId", auctionNumId));
        }
        criteria.addOrder(Order.desc("feedbackdate"));

        // Uses the same item filter and order as the paged overload, but with no picture filter
        // and no row cap, so every matching rate is loaded.
        return (List<OpenRateDO>) getHibernateTemplate().findByCriteria(
                criteria);
    }

    /**
     * 查询评论条数.
     *
     * @param auctionNumId 商品编号
     * @return 商品的评论条数
     */
    @Override
    public OpenRateDO queryRateCount(Long auctionNumId) {

        return null;
    }

    @Override
    public void save(Collection<OpenRateDO> rates) {
        // An empty collection returns at once, without opening a session or transaction.
        if (!rates.isEmpty()) {
            Session session = this.getSession();
            Transaction transaction = session.beginTransaction();
            transaction.begin();

            // Any failure rolls back the whole batch, is logged and is rethrown to the caller
            // as an unchecked exception.
            try {
                for (OpenRateDO rate : rates) {
                    // Hibernate's saveOrUpdate decides for each rate whether to insert or update
                    // it, but all of them share the transaction begun above.
                    this.saveOrUpdateRate(rate);
                }
                transaction.commit();
            } catch (Exception e) {
                logger.warn("save rates into db error", e);
                transaction.rollback();
                throw new IllegalStateException("save rates into db error", e);
            }
        }
    }

    @Override
    public void saveOrUpdateRate(OpenRateDO rate) {
        this.getHibernateTemplate().saveOrUpdate(rate);
    }

    /**
     * 根据多个ID查询评论列表
     *
     * @param ids 评论编号
     * @return 评论列表
     */
    @Override
    public List<OpenRateDO> queryRatesByIds(Long[] ids) {
        // An empty array returns an immutable empty list without touching the database. A null
        // array throws on the length check.
        if (ids.length < 1)
            return Collections.emptyList();

        DetachedCriteria criteria = DetachedCriteria
                .forClass(OpenRateDO.class);

        // The array is passed as Object[] so its elements become the values of the id IN clause.
        // No order is added, so rows come back in database order.
        criteria.add(Restrictions.in("id", (Object[]) ids));
        @SuppressWarnings("unchecked")
        List<OpenRateDO> ratesList = (List<OpenRateDO>) getHibernateTemplate()
                .findByCriteria(criteria);

        return ratesList;
    }

    /**
     * 根据给定的id查询一条Rate记录
     *
     * @param id 要查的id
     * @return 所查到的Rate实例
     */
    @Override
    public OpenRateDO findById(Long id) {
        // Delegates to the inherited generic lookup by primary key.
        return super.findById(id);
    }
}
