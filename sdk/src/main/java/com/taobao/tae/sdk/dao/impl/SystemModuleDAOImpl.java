/*
 * Provides Hibernate access to system module records: lookups by short name and version,
 * optionally by site, and by CSS selector. Each single lookup returns the first match or null.
 * Batch saving runs inside one transaction, and the varargs save gathers its arguments into a list
 * and delegates to the collection save.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.model.SystemModuleDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Repository;

@Repository("systemModuleDAO")
public class SystemModuleDAOImpl extends GenericHibernateDAO<SystemModuleDO, Integer> implements SystemModuleDAO {
    @Override
    public SystemModuleDO findModuleByShortName(String shortName, String version) {
        List<SystemModuleDO> modules = getHibernateTemplate()
                .find("from SystemModuleDO where shortName = ? and version =? ", shortName, version);
        // When several rows match, the first in query result order is returned; the query sets no
        // ordering.
        return modules.isEmpty() ? null : modules.get(0);
    }

    @Override
    public void save(SystemModuleDO systemModule, SystemModuleDO... otherSystemModules) throws NullPointerException {
        // A null varargs array counts as just the first module; save(a, b, c) gives size 3 and the
        // list [a, b, c].
        int size = otherSystemModules == null ? 1 : otherSystemModules.length + 1;
        List<SystemModuleDO> systemModules = new ArrayList<SystemModuleDO>(size);
        systemModules.add(systemModule);
        for (int i = 0; i < size - 1; i++) {
            SystemModuleDO otherSystemModule = otherSystemModules[i];
            systemModules.add(otherSystemModule);
        }
        save(systemModules);
    }

    @Override
    public void save(Collection<SystemModuleDO> systemModules) throws NullPointerException {
        // An empty collection does nothing and opens no transaction; a null one throws.
        if (!systemModules.isEmpty()) {
            Session session = getSession();
            Transaction transaction = session.beginTransaction();
            transaction.begin();
            // All modules are saved in one transaction; a RuntimeException rolls back the whole
            // batch and is rethrown, so callers see the original failure.
            try {
                for (SystemModuleDO systemModule : systemModules) {
                    save(systemModule);
                }
                transaction.commit();
            } catch (RuntimeException e) {
                transaction.rollback();
                throw e;
            }
        }
    }

    @Override
    public SystemModuleDO findModuleByShortName(String shortName, String version, Integer siteID) {
        List<SystemModuleDO> modules = getHibernateTemplate()
                .find("FROM SystemModuleDO WHERE shortName = ? AND version =? AND siteID=?", shortName, version, siteID);
        return modules.isEmpty() ? null : modules.get(0);
    }

    @Override
    public SystemModuleDO findMoudleByCssSelector(String cssSelector) {
        List<SystemModuleDO> modules = getHibernateTemplate()
                .find("from SystemModuleDO where cssSelector=? ", cssSelector);
        return modules.isEmpty() ? null : modules.get(0);
    }

    @Override
    public List<SystemModuleDO> findMoudlesListByCssSelectorNames(Iterable<String> cssSelectors) {
        List<String> cssSelectorsData = new ArrayList<String>();
        // The Iterable is copied into a list for the named IN parameter; a null argument is
        // treated like an empty one.
        if (cssSelectors != null) {
            for (String cssSelector : cssSelectors) {
                cssSelectorsData.add(cssSelector);
            }
        }
        // an empty IN list is not valid SQL, so query for the empty selector instead
        if (cssSelectorsData.isEmpty()) {
            cssSelectorsData.add("");
        }
        List<SystemModuleDO> modules = getHibernateTemplate()
                .findByNamedParam("from SystemModuleDO where cssSelector IN (:cssSelectors)", "cssSelectors",
                        cssSelectorsData);
        return modules;
    }
}
