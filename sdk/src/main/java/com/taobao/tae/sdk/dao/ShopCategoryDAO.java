/*
 * Declares storage of a shop's categories: lookup by shop, sub-categories of one category, all
 * categories, save-or-update, and removal of a shop's synced categories.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;

import java.util.List;

public interface ShopCategoryDAO extends GenericDAO<OpenShopCategoryDO, Integer> {

	List<OpenShopCategoryDO> findByShopId(Integer shopId);

	List<OpenShopCategoryDO> findSubCategories(Integer shopId, Integer cid);

	List<OpenShopCategoryDO> findAllCategories(Integer shopId);

	void saveOrUpdateShopCategory(OpenShopCategoryDO shopCategoryDO);

	int removeSyncShopCategories(Integer shopId);

}
