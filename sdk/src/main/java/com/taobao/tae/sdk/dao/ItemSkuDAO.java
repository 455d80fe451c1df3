package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenItemSkuDO;
import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;

import java.util.List;

/**
 * SKU lookups by SKU id or item id. The methods that return SKUs also load each SKU's property
 * rows, which can be read alone through queryPropertyIDListBySkuID.
 */
public interface ItemSkuDAO extends GenericDAO<OpenItemSkuDO, Long> {

	/**
	 * 根据Sku id查询Sku对象, loads subordinate properties.
	 * 
	 * @param skuID
	 *            skuID
	 * @return 大于等于1条记录时, OpenItemSkuDO[0];否则null
	 */
	public OpenItemSkuDO queryOpenItemSkuDOByID(final Long skuID);

	/**
	 * 根据Sku id查询其properties.
	 * 
	 * @param skuID
	 *            sku id
	 * @return SkuPropertyIDs
	 */
	public List<OpenItemSkuPropertiesDO> queryPropertyIDListBySkuID(
			final Long skuID);

	/**
	 * 根据商品ID查询 Sku, loads subordinate properties.
	 * 
	 * @param itemID
	 *            商品ID
	 * @return 大于等于1条记录时, OpenItemSkuDO[0];否则null
	 */
	public List<OpenItemSkuDO> queryByItemID(final Long itemID);

	/**
	 * 根据商品ID列表查询 Skus, loads subordinate properties.
	 * 
	 * @param itemIDList
	 *            商品ID列表
	 * @return 大于等于1条记录时, OpenItemSkuDO[0];否则null
	 */
	public List<List<OpenItemSkuDO>> queryByItemIDList(List<Long> itemIDList);
}
