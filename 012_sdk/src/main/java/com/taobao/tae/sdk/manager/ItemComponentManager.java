package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.taobao.tae.sdk.model.PageNavigator;

import java.io.File;
import java.util.List;

/**
 * Item queries for components. Selected items are kept per page file and module component name;
 * page and pageSize control paging.
 */
public interface ItemComponentManager {

	/**
	 * 通过groupid查询商品
	 * 
	 * @param groupId
	 *            商品组分id
	 * @param page
	 *            当前页号
	 * @param pageSize
	 *            页大小
	 * @return 商品列表
	 */
	public PageNavigator<ItemDTO> queryItemByGroupId(Long groupId, int page, int pageSize);

	/**
	 * 通过关键字查询商品
	 * 
	 * @param keywords
	 *            关键字
	 * @param page
	 *            当前页号
	 * @param pageSize
	 *            页大小
	 * @return 商品列表
	 */
	public PageNavigator<ItemDTO> queryItemByKeywork(String[] keywords, int page, int pageSize);

	/**
	 * Paged form of queryAllChooesedItems for the same page file and component.
	 */
	public PageNavigator<ItemDTO> queryChooesedItems(File pageFile, int page, int pageSize, String moduleComponentName);

	public void saveChooesedItems(File pageFile, String[] itemIds, String moduleComponentName);

	/**
	 * 查询所有选择的商品，不分页
	 * 
	 * @param pageFile
	 *            页面文件
	 * @param moduleComponentName
	 *            模块组件名
	 * @return 选择的商品列表
	 */
	public List<ItemDTO> queryAllChooesedItems(File pageFile, String moduleComponentName);

	/**
	 * 获得所有商品组分(一级分类)
	 * 
	 * @return 所有商品组分
	 */
	public List<ProductGroupDTO> queryAllProductGroups();

	/**
	 * Removes the given item IDs from the selection of this page file and component.
	 */
	public void deleteItems(File pageFile, String[] itemIds, String moduleComponentName);
}
