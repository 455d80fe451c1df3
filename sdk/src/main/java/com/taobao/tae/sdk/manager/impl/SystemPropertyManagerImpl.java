/*
 * Reads system properties by key and writes them through SystemPropertyDAO, choosing update or
 * save by whether the record already has an id.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.sdk.dao.SystemPropertyDAO;
import com.taobao.tae.sdk.manager.SystemPropertyManager;
import com.taobao.tae.sdk.model.SystemPropertyDO;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemPropertyManager")
public class SystemPropertyManagerImpl implements SystemPropertyManager {

    @Autowired
    private SystemPropertyDAO systemPropertyDAO;

    @Nullable
    @Override
    public SystemPropertyDO findPropertyByKey(String key) {
        return systemPropertyDAO.findPropertyByKey(key);
    }

    @Override
    public void updateSystemPropertyDO(SystemPropertyDO systemPropertyDO) {
        // A null id means the record has not been stored yet, so it is saved; otherwise the
        // existing row is updated.
        if (systemPropertyDO.getId() != null) {
            systemPropertyDAO.update(systemPropertyDO);
        } else {
            systemPropertyDAO.save(systemPropertyDO);
        }
    }

}
