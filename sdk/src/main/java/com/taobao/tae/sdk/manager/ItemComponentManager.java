/*
 * Declares item picking for a template component: paged item queries by category or keyword, plus
 * save, paged list, full list and delete operations on chosen items. Each of these takes a target
 * file together with either item IDs and a template ID or a string of IDs. Shop categories can
 * also be listed.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.io.File;
import java.util.List;

public interface ItemComponentManager {
	/**
	 * 根据类别查询商品
	 */
	PageNavigator<OpenItemDO> queryItemByCategory(int cid, int page, int pageSize);

	/**
	 * 条件搜索
	 */
	PageNavigator<OpenItemDO> queryItemByKeywork(int cid, String keyword,
			int page, int pageSize);

	/**
	 * 分页查询已经选择的商品
	 */
	PageNavigator<OpenItemDO> queryChooesedItems(File targetFile,
			int page, int pageSize, String IDs);

	/**
	 * 选择商品
	 */
	void saveChooesedItems(File targetFile, String[] itemID,
			String templateId);

	/**
	 * 查询所有的已经选择的商品
	 */
	List<OpenItemDO> queryAllChooesedItems(File targetFile,
			String localItemIDs);

	/**
	 * 查询所有卖家类别
	 */
	List<OpenShopCategoryDO> queryAllShopCategories();
	/**
	 * 删除推荐商品
	 */
	void deleteItems(File targetFile, String[] itemID,
			String templateId);
}
