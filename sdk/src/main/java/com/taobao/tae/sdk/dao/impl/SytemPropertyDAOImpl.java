/*
 * Fetches a single system property row by its key with one HQL query, as the Spring repository
 * bean systemPropertyDAO.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.sdk.dao.SystemPropertyDAO;
import com.taobao.tae.sdk.model.SystemPropertyDO;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository(value = "systemPropertyDAO")
public class SytemPropertyDAOImpl extends GenericHibernateDAO<SystemPropertyDO, Integer> implements SystemPropertyDAO {
    /**
     * 从数据库中获取
     *
     * @param key 属性键
     * @return 属性，不存在时为null
     */
    @SuppressWarnings("unchecked")
    @Override
    public SystemPropertyDO findPropertyByKey(String key) {
        List<SystemPropertyDO> properties = (List<SystemPropertyDO>) getHibernateTemplate().find(
                "from SystemPropertyDO where key = ?", key);
        // If the key appears on several rows, the first row returned is used.
        return properties.isEmpty() ? null : properties.get(0);
    }
}
