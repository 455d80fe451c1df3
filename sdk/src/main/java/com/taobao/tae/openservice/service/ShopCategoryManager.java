/*
 * Declares shop category lookups: one category by Integer or String id, the children of a parent
 * id, or all categories.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;

import java.util.List;

public interface ShopCategoryManager {

    public OpenShopCategoryDO queryById(Integer id);

    public OpenShopCategoryDO queryById(String categoryId);

    public List<OpenShopCategoryDO> querySubCategories(Integer pid);

    public List<OpenShopCategoryDO> queryAll();
    
}
