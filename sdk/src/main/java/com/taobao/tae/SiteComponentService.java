/*
 * Declares lookups of TaeComponentDO records by id, name, name plus version, app version and
 * official status or type. Most finders return records directly. The module, skin and owner-type
 * queries wrap their lists in TaeResultDO.
 */
package com.taobao.tae;

import com.taobao.tae.domain.TaeComponentDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;
import java.util.Map;

public interface SiteComponentService {
    TaeComponentDO findById(Integer id);
    TaeComponentDO findByName(String name);
    TaeComponentDO findByNameAndVersion(String name, String version);

    /**
     * The batch form takes a list of ids and groups the components in a map keyed by Long.
     */
    Map<Long, List<TaeComponentDO>> findAppComponents(List<Long> appVersionIds);

    List<TaeComponentDO> findAppComponents();

    List<TaeComponentDO> findByAppVersionId(Long appVersionId);

    List<TaeComponentDO> findOfficialComponents();

    List<TaeComponentDO> findOfficialComponentsByType(int type);

    TaeResultDO<List<TaeComponentDO>> getAllModuleComponents();
    TaeResultDO<List<TaeComponentDO>> findSkinComponents();
    TaeResultDO<List<TaeComponentDO>> findComponentsByOwnerType(Integer ownerType);

}
