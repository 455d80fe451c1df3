/*
 * Builds a two-level category tree for a template. It fetches all top-level product groups, wraps
 * each one, and attaches wrappers of its sub groups, fetched with one query per top-level group.
 * The result keeps the order returned by queryAll.
 */
package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces.ProductGroupManager;
import com.google.common.collect.Lists;
import com.taobao.tae.sdk.model.ShopCategoryWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 分类管理
 * </p>
 * 
 */
@Service("categoryManager")
public class CategoryManager extends BaseManager {

	@Autowired
	private ProductGroupManager productGroupManager;

	/**
	 * 
	 * 在功能模块上表现为商品分组的导航目录 依赖于商品分组的信息获取导航树
	 * 
	 * @param templateID
	 *            the templateID
	 * @return 分类列表
	 */
	public List<ShopCategoryWrapper> getAllCategoriesList(String templateID) {
		// Stored on this thread before querying, so BaseManager shop lookups later on this thread
		// use this template.
		BaseManager.setTemplateIDIntoThreadLocalContext(templateID);
		// 得到一级分组,通常情况下，一级分组既是商品分组的父节点
		List<ProductGroupDTO> shopCategoriesList = productGroupManager.queryAll();
		// Capacity equals the number of top-level groups, since exactly one wrapper is added per
		// group.
		List<ShopCategoryWrapper> shopCategoryWrappersList = Lists.newArrayListWithCapacity(shopCategoriesList.size());
		for (ProductGroupDTO openShopCategory : shopCategoriesList) {
			Long id = openShopCategory.getId();
			ShopCategoryWrapper shopCategoryWrapper = new ShopCategoryWrapper(openShopCategory);
			// 得到二级分组,通常情况下, 二级分组既是商品分组
			List<ProductGroupDTO> subCataegoriesList = productGroupManager.querySubProductGroupById(id);
			for (ProductGroupDTO subCataegory : subCataegoriesList) {
				ShopCategoryWrapper subShopCategoryWrapper = new ShopCategoryWrapper(subCataegory);
				shopCategoryWrapper.addChild(subShopCategoryWrapper);
			}
			shopCategoryWrappersList.add(shopCategoryWrapper);
		}
		return shopCategoryWrappersList;
	}
}
