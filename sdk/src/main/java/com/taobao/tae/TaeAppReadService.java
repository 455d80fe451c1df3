/*
 * Reads one TaeAppVersionDO by id, and the result may be null.
 */
package com.taobao.tae;

import com.taobao.tae.domain.TaeAppVersionDO;

import javax.annotation.Nullable;

public interface TaeAppReadService {

    @Nullable
    TaeAppVersionDO findAppVersionById(long appVersionId);

}
