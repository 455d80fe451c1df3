/*
 * Stores and reads per-auction rate counts. queryRateCount returns at most one row, fetched with a
 * limit of one. The bulk save runs its inserts inside a Hibernate transaction opened on the
 * session, and saveOrUpdateRateCount hands a single row to the template's saveOrUpdate.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenRateCountDO;
import com.taobao.tae.sdk.dao.RateCountDAO;

import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository("rateCountDAO")
public class RateCountDAOImpl extends GenericHibernateDAO<OpenRateCountDO, String> implements
    RateCountDAO {

    public RateCountDAOImpl() {
        super();
    }
    
    @Override
    public OpenRateCountDO queryRateCount(Long auctionNumId) {
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenRateCountDO.class);
        // A negative auction number adds no filter, so the first rate count row of the table is
        // returned; 0 and above match on auctionId.
        if (auctionNumId >= 0) {
            criteria.add(Restrictions.eq("auctionId", auctionNumId));
        }
        // Starts at the first result and fetches one, so an auction with several count rows still
        // yields a single row.
        List<OpenRateCountDO> countList = getHibernateTemplate().findByCriteria(criteria, 0, 1);
        return (countList != null && countList.size() > 0) ? countList.get(0) : null;
    }

    @Override
    public void save(Collection<OpenRateCountDO> rateCounts) {
        // An empty collection opens no transaction and does nothing.
        if (!rateCounts.isEmpty()) {
            Session session = getSession();
            Transaction transaction = session.beginTransaction();
            transaction.begin();
            try {
                for (OpenRateCountDO rateCount : rateCounts) {
                    // Each row goes through the inherited save, and a failure on any row reaches
                    // the catch below, which rolls back the transaction.
                    save(rateCount);
                }
                transaction.commit();
            } catch (Exception e) {
                // Failures are logged, rolled back and rethrown to the caller.
                logger.warn("save rate count into db error", e);
                transaction.rollback();
                // Runtime exceptions are rethrown unchanged and checked ones are wrapped, so
                // callers only ever see unchecked exceptions.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException("save rate count into db error", e);
            }
        }
    }

    @Override
    public void saveOrUpdateRateCount(OpenRateCountDO rate) {
        getHibernateTemplate().saveOrUpdate(rate);
    }

}
