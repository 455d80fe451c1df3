package com.taobao.tae;

import com.taobao.tae.domain.SiteInstanceBakDO;
import com.taobao.tae.domain.SiteInstanceDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;

/**
 * Backups of site instances. Both restoreFromBak and getBackedSiteInstance take a backup id and
 * yield a SiteInstanceDO, and the deprecated overload below takes an instance id plus name and
 * description.
 */
public interface SiteInstanceBakService {
    /**
     * @param siteInstanceId
     * @param name
     * @param description
     * @return
     */
    @Deprecated
    public TaeResultDO<Boolean> bakTaeSiteInstance(Long siteInstanceId, String name, String description);


    /**
     * 备份站点实例
     *
     * @param siteInstance
     * @return
     */
    public TaeResultDO<Boolean> bakTaeSiteInstance(SiteInstanceBakDO siteInstance);

    /**
     * 从备份还原为site instance.
     *
     * @param siteInstanceBakId
     * @return
     */
    public TaeResultDO<SiteInstanceDO> restoreFromBak(Long siteInstanceBakId);

    /**
     * 查询备份实例列表
     *
     * @param query
     * @return
     */
    public TaeResultDO<List<SiteInstanceBakDO>> queryTaeSiteInstanceBaks(SiteInstanceBakDO query);

    /**
     * 根据ID删除备份实例
     *
     * @param instanceId
     * @return
     */
    public TaeResultDO<Boolean> delById(Long instanceId);

    /**
     * 获取存在site_instance_baks中的site instance
     *
     * @param id
     * @return
     */
    public TaeResultDO<SiteInstanceDO> getBackedSiteInstance(Long id);
}
