package com.taobao.tae;

import com.taobao.tae.common.util.page.PageRequest;
import com.taobao.tae.common.util.page.Pagination;
import com.taobao.tae.domain.SiteDomainLink;
import com.taobao.tae.domain.SiteInstanceDO;
import com.taobao.tae.domain.SiteTemplateDO;
import com.taobao.tae.domain.TaeResultDO;
import com.taobao.tae.domain.TaeSiteDO;
import com.taobao.tae.template.TemplateApplyInfo;

import java.util.List;

/**
 * Site, instance and prototype operations. Everything returns TaeResultDO except
 * saveOrUpdateSiteDomainLink, which returns void.
 */
public interface SiteService {
    /**
     * we need a sign used to mark the init operation is success or failed.
     * it may be null if init success or returned siteInstance failed
     *
     * @param siteInstanceDO
     * @return
     */
    public TaeResultDO<SiteInstanceDO> initSite(SiteInstanceDO siteInstanceDO);


    /**
     * 更新siteInstancedo，修改为默认站点
     *
     * @param siteInstanceId
     * @param userId
     * @return
     */
    public TaeResultDO<SiteInstanceDO> releaseSiteInstance(Long siteInstanceId, Long userId);

    /**
     * 根据实例id获取实例详情
     *
     * @param siteInstationId
     * @return
     */
    public TaeResultDO<SiteInstanceDO> findSiteInstanceById(Long siteInstationId, Long userId);

    /**
     * 获取用户创建的全部实例
     *
     * @param userId
     * @return
     */
    public TaeResultDO<List<SiteInstanceDO>> findUserSiteInstances(Long userId);

    /**
     * 根据模板id，获取模板内容
     *
     * @param protoTemplateId
     * @return
     */
    public TaeResultDO<SiteTemplateDO> findSitePrototypeById(Integer protoTemplateId);

    /**
     * Takes and returns the same SiteTemplateDO type that findSitePrototypeById yields.
     */
    public TaeResultDO<SiteTemplateDO> saveOrUpdateSitePrototype(SiteTemplateDO siteTemplate);

    /**
     * 根据模板id和分类id，获取站点模板列表
     *
     * @param protoTempaltedId
     * @return
     */
    public TaeResultDO<List<SiteTemplateDO>> findTaeSitePrototypesByCategoryId(Integer protoTempaltedId);

    public TaeResultDO<TaeSiteDO> saveOrUpdateTaeSite(TaeSiteDO site);

    /**
     * Site ids are Integer, while user and instance ids are Long. Keep the two types apart when
     * passing ids.
     */
    public TaeResultDO<Boolean> updateSiteUserId(Integer siteId, Long userId);

    public TaeResultDO<TaeSiteDO> findById(Integer siteId, Long userId);

    /**
     * Unlike findById, this takes no userId.
     */
    public TaeResultDO<TaeSiteDO> findByDomain(String domain);

    /**
     * domian去重
     * @param siteDO
     * @return
     */
    public TaeResultDO<Boolean> saveOrUpdateDomain(TaeSiteDO siteDO);

    /**
     * get instance middleware
     *
     * @param siteInstanceDO
     * @return
     */
    public TaeResultDO<List<SiteInstanceDO>> querySiteInstances(SiteInstanceDO siteInstanceDO);

    public TaeResultDO<List<TaeSiteDO>> findTaeSitesByCategoryId(Integer categoryId);

    public TaeResultDO<List<TaeSiteDO>> findTaeSitesByUserId(Long userId);

    /**
     * The order is userId then instance id, the reverse of releaseSiteInstance and
     * findSiteInstanceById.
     */
    public TaeResultDO<SiteInstanceDO> setDefaultSiteInstance(Long userId, Long id);

    /**
     * 设置设计实例
     * @param userId
     * @param siteInstanceId
     * @return
     */
    public TaeResultDO<SiteInstanceDO> setDesignSiteInstance( Long userId, Long siteInstanceId);

    /**
     * 另存一份用户当前的实例为一个新的实例
     *
     * @param siteInstanceId
     * @param name
     * @param desc
     * @param userId
     * @return
     */
    public TaeResultDO<SiteInstanceDO> saveAsSiteInstance(Long siteInstanceId, String name, String desc, Long userId);

    /**
     * 更新siteinstanceDO的基本信息
     *
     * @param si
     * @return
     */
    public TaeResultDO<Boolean> updateSiteInstance(SiteInstanceDO si);

    /**
     * 移除一个从备份恢复的siteinstanceDO，同时删除其下所有页面定义
     * @param instanceId
     * @param userId
     * @return
     */
    public TaeResultDO<Boolean> removeSiteInstance(Long instanceId, Long userId);


    /**
     * pageType is Integer here, while SitePageService.findCombinedWidget takes it as a Long.
     */
    public TaeResultDO<Boolean> hasSitePrototypePage(Integer templateId, Integer pageType);

  public TaeResultDO<List<TaeSiteDO>> findTaeSites(TaeSiteDO taeSiteQueryDO);
  /**
   * The paged form of findTaeSites. It takes the same query object plus a PageRequest.
   */
  public TaeResultDO<Pagination<TaeSiteDO>> findTaeSites4Page(TaeSiteDO taeSiteQueryDO, PageRequest pageRequest);
  public TaeResultDO<List<TaeSiteDO>> findTaeSitesByName(String name);

  public TaeResultDO<List<SiteDomainLink>> querySiteDomainLink(SiteDomainLink link);

  /**
   * Returns nothing, so callers get no TaeResultDO to check.
   */
  public void saveOrUpdateSiteDomainLink(final SiteDomainLink link);
  
  /**
   * The id types are mixed: userId is a Long, and the site, category and template refs are
   * Integer.
   */
  public TaeResultDO<SiteInstanceDO> initSiteInstance(Long userId, Integer taeSiteId, Integer categoryRefId, Integer templateRefId);

  /**
   * 将siteInstance实例引用 应用通用模板模板
   * @param applyInstance
   * @param itemId
   * @param info
   * @return
   */
  public TaeResultDO<SiteInstanceDO> applyTemplate(SiteInstanceDO applyInstance, String itemId,
      TemplateApplyInfo info);
  /**
   *  创建一个新站点
   * @param taeSite
   * @return
   */
  public TaeResultDO<TaeSiteDO> createSite(TaeSiteDO taeSite);

}
