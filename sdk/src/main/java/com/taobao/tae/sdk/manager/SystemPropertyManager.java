/*
 * Declares lookup by key, which may return null, and update of system property records.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.tae.sdk.model.SystemPropertyDO;

import javax.annotation.Nullable;

public interface SystemPropertyManager {

    @Nullable
    SystemPropertyDO findPropertyByKey(String key);

    void updateSystemPropertyDO(SystemPropertyDO systemPropertyDO);

}
