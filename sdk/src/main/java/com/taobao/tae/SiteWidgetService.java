package com.taobao.tae;

import com.taobao.tae.domain.SiteWidgetDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Some methods return the DO directly, others wrap it in TaeResultDO. Check which one before
 * testing for failure.
 */
public interface SiteWidgetService {
    /**
     * 更新对象结构，
     *
     * @param siteWidgetDO
     */
    public SiteWidgetDO saveWidget(SiteWidgetDO siteWidgetDO);

    /**
     * Wraps its result in TaeResultDO, while saveWidget returns the DO directly.
     */
    public TaeResultDO<SiteWidgetDO> updateWidget(SiteWidgetDO siteWidgetDO);


    /**
     *
     * @param instanceId
     * @param taeWidgetId
     * @return
     */
    public SiteWidgetDO findByInstanceIdWidgetId(Long instanceId, Long taeWidgetId);
    /**
     * Returns TaeResultDO<?>, unlike findByInstanceIdWidgetId, which returns the DO itself.
     */
    public TaeResultDO<?> deleteTaeWidget(Long instanceId, Long taeWidgetId);

    /**
     * 返回 [taeWidgetId, SiteWidgetDO] map
     *
     * @param taeWidgetIds
     * @param siteInstanceId
     * @return
     */
    public Map<Long,SiteWidgetDO> findWidgets(List<Long> taeWidgetIds, Long siteInstanceId);

    /**
     * 从parentId这个widget获取,仅仅是更新widget树的结构
     *
     * @param taeWidgetDOList
     * @return 返回所有新生成的昵名
     */
    public TaeResultDO<List<SiteWidgetDO>> batchSaveOrUpdateWidgetsInfo(List<SiteWidgetDO> taeWidgetDOList);

    /**
     * 更新widget
     * @return
     */
    public TaeResultDO<SiteWidgetDO> updateWidgetParams(Long rootWidgetId, Long siteInstanceId, Map<String,String> params);

    /**
     * 数信息树
     * @param rootWidgetId
     * @param siteInstanceId
     * @return
     */
    public SiteWidgetDO findWidgetTree(Long rootWidgetId, Long siteInstanceId);

    /**
     * 批量移除widget
     * @param taeWidgetIds
     * @return
     */
    public TaeResultDO<Integer> batchRemoveWidgets(List<Long> taeWidgetIds, Long siteInstanceId);

    /**
     * siteInstanceId is a primitive long and cannot be null. boneType may be null.
     */
    public List<SiteWidgetDO> findWidgetsInSiteInstance(final long siteInstanceId,
                                                        @Nullable final Integer boneType);
}
