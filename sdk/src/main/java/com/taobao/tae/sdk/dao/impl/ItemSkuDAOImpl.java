/*
 * Reads item SKUs and fills each one with its property rows. queryByItemID fetches the SKUs of an
 * item and asks the injected ItemSkuPropertiesDAO for each SKU's properties; queryByItemIDList
 * repeats that for every item id. queryOpenItemSkuDOByID returns a bare SKU by id and does not
 * fill in its properties.
 */
package com.taobao.tae.sdk.dao.impl;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.domain.OpenItemSkuDO;
import com.taobao.tae.openservice.domain.OpenItemSkuPropertiesDO;
import com.taobao.tae.sdk.dao.ItemSkuDAO;
import com.taobao.tae.sdk.dao.ItemSkuPropertiesDAO;

import java.util.Collections;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("itemSkuDAO")
public class ItemSkuDAOImpl extends GenericHibernateDAO<OpenItemSkuDO, Long> implements ItemSkuDAO {
	
	@Autowired
	ItemSkuPropertiesDAO itemSkuPropertiesDAO;

	@Override
	public OpenItemSkuDO queryOpenItemSkuDOByID(Long skuId) {
		// A null id returns null without querying.
		if (skuId == null) {
			return null;
		}
		OpenItemSkuDO openItemSkuDO = super.findById(skuId);
		return openItemSkuDO;
	}

	/**
	 * 获得sku的属性列表
	 * 
	 * @param skuID
	 * @return
	 */
	@Override
	public List<OpenItemSkuPropertiesDO> queryPropertyIDListBySkuID(Long skuID) {
		if (skuID == null) {
			Collections.emptyList();
		}
		List<OpenItemSkuPropertiesDO> itemSkuPropertiesDAOList = 
			itemSkuPropertiesDAO.queryBySkuID(skuID);
		return itemSkuPropertiesDAOList;
	}

	/**
	 * 通过itemID得到其sku列表，并填充每个sku的属性列表
	 * 
	 * @param itemId
	 * @return
	 */

	@Override
	public List<OpenItemSkuDO> queryByItemID(Long itemId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(OpenItemSkuDO.class);
		// A null itemId returns an empty list without a query.
		if(itemId != null) {
			criteria.add(Restrictions.eq("itemId", itemId));
			List<OpenItemSkuDO> openItemSkuDOList = getHibernateTemplate().findByCriteria(criteria);		
			if (openItemSkuDOList == null) {
				return Collections.emptyList();
			}
			// Each SKU costs one extra properties query, so an item with 3 SKUs runs 4 queries in
			// all.
			for (OpenItemSkuDO openItemSkuDO : openItemSkuDOList) {
				long skuId = openItemSkuDO.getSkuId();
				List<OpenItemSkuPropertiesDO> openItemSkuPropertiesDOList
					= queryPropertyIDListBySkuID(skuId);
				openItemSkuDO.setOpenItemSkuPropertiesDOList(openItemSkuPropertiesDOList);
			}
			return openItemSkuDOList;
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public List<List<OpenItemSkuDO>> queryByItemIDList(List<Long> itemIdList) {
		// The result holds one inner list per input id, in input order, so position i matches
		// itemIdList.get(i), and a null id yields an empty inner list.
		if (itemIdList == null || itemIdList.isEmpty()) {
			return Collections.emptyList();
		}
		List<List<OpenItemSkuDO>> openItemSkuDOLists = Lists.newArrayList();
		for (Long itemId : itemIdList) {
			List<OpenItemSkuDO> openItemSkuDOList = queryByItemID(itemId);
			openItemSkuDOLists.add(openItemSkuDOList);
		}
		return openItemSkuDOLists;
	}

}
