/*
 * Declares the operations on system site categories: listing them as a list or as a map keyed by
 * Integer id, looking one up by id or by name, listing the page prototypes a site instance
 * supports, and saving or updating a category. Each method returns its result inside a TaeResultDO
 * wrapper rather than throwing for a failed lookup.
 */
package com.taobao.tae;

import com.taobao.tae.domain.SiteCategoryDO;
import com.taobao.tae.domain.SiteInstanceDO;
import com.taobao.tae.domain.TaeResultDO;
import com.taobao.tae.siteprototype.SitePrototypePage;

import java.util.List;
import java.util.Map;

public interface SiteCategoryService {
    /**
     * 获取所有系统分类
     *
     * @return
     */
    public TaeResultDO<List<SiteCategoryDO>> getAllTaeSiteCategories();

    /**
     * 级联获取品类
     *
     * @return
     */
    public TaeResultDO<SiteCategoryDO> findTaeSiteCategoryById(Integer categoryId);

    /**
     * 根据名称获取品类
     *
     * @return
     */
    public TaeResultDO<SiteCategoryDO> findTaeSiteCategoryByName(String name);

    /**
     * 获取全部的category
     *
     * @return
     */
    public TaeResultDO<Map<Integer, SiteCategoryDO>> getAllTaeSiteCategoriesAsMap();

    /**
     * 得到当前品类下所支持的所有pages
     *
     * @param siteInstance
     * @return
     */
    public TaeResultDO<List<SitePrototypePage>> getSupportedPagePrototypes(SiteInstanceDO siteInstance);
    /**
     * Save and update both hand back the category record wrapped in TaeResultDO.
     */
    public TaeResultDO<SiteCategoryDO> save(SiteCategoryDO siteCategoryDO);
    public TaeResultDO<SiteCategoryDO> update(SiteCategoryDO siteCategoryDO);

}
