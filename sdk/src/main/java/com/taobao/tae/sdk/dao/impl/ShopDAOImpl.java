/*
 * Looks up OpenShopDO rows through Hibernate as the Spring repository bean shopDAO.
 * queryShopsByUser runs a Criteria query inside a HibernateCallback, matching shops whose ownerId
 * equals the given user id. getActiveShop always returns null.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.sdk.dao.ShopDAO;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository(value = "shopDAO")
public class ShopDAOImpl extends GenericHibernateDAO<OpenShopDO, Integer> implements ShopDAO {
    @Override
    @Nullable
    public OpenShopDO getActiveShop() {
        return null;
    }

    @Override
    public List<OpenShopDO> queryShopsByUser(final long userId) {
        List<OpenShopDO> actualOpenShopDos = (List<OpenShopDO>) getHibernateTemplate().execute(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                // The callback receives an open session, builds the Criteria on it and returns
                // every match. An owner with no shops yields an empty list.
                Criteria criteria = session.createCriteria(OpenShopDO.class);
                criteria.add(Restrictions.eq("ownerId", userId));
                return criteria.list();
            }
        });
        return actualOpenShopDos;
    }
}
