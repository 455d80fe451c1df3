/*
 * Reads SKU property rows by equality on one field, either propertyId or skuId. A null key returns
 * an empty list without touching the database, and matching rows come back in query order.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;
import com.taobao.tae.sdk.dao.ItemSkuPropertiesDAO;

import java.util.Collections;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository("itemSkuPropertiesDAO")
public class ItemSkuPropertiesDAOImpl extends GenericHibernateDAO<OpenItemSkuPropertiesDO, String>
    implements ItemSkuPropertiesDAO {

    /**
     * Returns every property row that carries this property id, across all SKUs.
     */
    @Override
    public List<OpenItemSkuPropertiesDO> queryByPropertyID(Long propertyID) {
        if (propertyID == null) {
            return Collections.emptyList();
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemSkuPropertiesDO.class);
        criteria.add(Restrictions.eq("propertyId", propertyID));
        return getHibernateTemplate().findByCriteria(criteria);
    }

    /**
     * Used by ItemSkuDAOImpl to fill in each SKU's property list.
     */
    @Override
    public List<OpenItemSkuPropertiesDO> queryBySkuID(Long skuID) {
        if (skuID == null) {
            return Collections.emptyList();
        }
        DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemSkuPropertiesDO.class);
        if (skuID != null) {
            criteria.add(Restrictions.eq("skuId", skuID));
        }
        return getHibernateTemplate().findByCriteria(criteria);
    }

}
