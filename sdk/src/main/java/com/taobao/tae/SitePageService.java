/*
 * Declares the page operations of a site instance: saving, updating and creating pages, finding
 * them alone or with their full widget tree, and deleting them. Widget-level reads return one
 * combined widget, either for a design-time page or for a page rendered as a widget. Nearly every
 * lookup takes the site instance id next to the page id, and results come back in TaeResultDO.
 */
package com.taobao.tae;

import com.taobao.tae.domain.SitePageDO;
import com.taobao.tae.domain.SiteWidgetDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;

public interface SitePageService {
    public TaeResultDO<SitePageDO> savePage(SitePageDO sitePage );
    public TaeResultDO<SitePageDO> updatePage(SitePageDO sitePage );
    public TaeResultDO<SitePageDO> findPageById(Long pageId, Long siteInstanceId);
    /**
     * Lists pages by both site instance id and user id, so both values are inputs to the query.
     */
    public TaeResultDO<List<SitePageDO>> findPagesBySiteInstanceId(Long siteInstanceId, Long userId);

    /**
     * There are two initPage overloads: this one takes a name and a page type, and the other one
     * takes a type and the page record.
     */
    public TaeResultDO<SitePageDO> initPage(String name, SitePageDO sitePageDO, Integer pageType);

    /**
     * 查找page下的所有widgets，包含widget下的子widget
     * @param sitePageId
     * @return
     */
    public TaeResultDO<SitePageDO> findFullPage(Long sitePageId, Long siteInstanceId);

    /**
     * 查找widget下的widget的子widget, 默认获取黄金内外的widget，
     * 类型参见SiteWidgetType
     * @param pageId
     * @param rootWidgetId
     * @return
     */
    public TaeResultDO<SiteWidgetDO> findCombinedWidgetInDesign(Long pageId, Long rootWidgetId, boolean isOutModel);

    /**
     * This overload takes the type first and no name, so a call's argument order picks which one
     * runs.
     */
    public TaeResultDO<SitePageDO> initPage(Integer type, SitePageDO sitePageDO);

  public TaeResultDO<Boolean> updateCategoryPageName(Long categoryId, Long pageId, String pageName);

  /**
   * There are two delete calls taking the same pair of ids: delPage, and a second one named as a
   * physical delete per instance. The result is a Boolean in TaeResultDO.
   */
  public TaeResultDO<Boolean> delPage(Long pageId, Long siteInstanceId);
  public TaeResultDO<Boolean> delPagePhysicallyByInst(Long pageId, Long siteInstanceId);

  /**
   * Removes the link between a category and a page by the two ids, with no site instance id.
   */
  public TaeResultDO<Boolean> delCategoryPage(Long categoryId,Long pageId);



  /**
     * 查找page下的所有widgets，包含widget下的子widget
     * @param sitePageId
     * @param isOutModel
     * @return
     */
    public TaeResultDO<SitePageDO> findFullPage(Long sitePageId, Long siteInstanceId, boolean isOutModel);

    /**
     * 查找widget下的widget的子widget, 默认获取黄金内外的widget，
     * 类型参见SiteWidgetType
     * @param pageId
     * @param pageType
     * @param rootWidgetId
     * @return
     */

    public TaeResultDO<SiteWidgetDO> findCombinedWidget(Long pageId, Long pageType, String rootWidgetId);

  /**
   * 将一个rs页面render成widget返回
   *
   * @param pageId
   * @return
   */
  public TaeResultDO<SiteWidgetDO> findRsPageAsWidget(Long pageId, Long siteInstanceId, String templateCode);
}
