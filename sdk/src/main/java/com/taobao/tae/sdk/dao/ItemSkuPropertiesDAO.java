package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;

import java.util.List;

/**
 * Rows linking SKUs to properties, keyed by a String id and queried from either side.
 */
public interface ItemSkuPropertiesDAO extends
		GenericDAO<OpenItemSkuPropertiesDO, String> {

	/**
	 * 根据属性ID查询属性下的所有skuID
	 * 
	 * @param propertyID
	 * @return 大于等于1条记录时, OpenItemSkuPropertiesDO[0];否则null
	 */
	public List<OpenItemSkuPropertiesDO> queryByPropertyID(Long propertyID);

	/**
	 * 根据skuID查询sku下的所有属性
	 * 
	 * @param skuID
	 * @return 大于等于1条记录时, OpenItemSkuPropertiesDO[0];否则null
	 */
	public List<OpenItemSkuPropertiesDO> queryBySkuID(Long skuID);
}
