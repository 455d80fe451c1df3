/*
 * Reads the current shop's categories through ShopReadService and turns each result into an
 * OpenShopCategoryDO. queryAll, queryById and querySubCategories each build a QueryCategoryDO
 * limited to the shop returned by getCurrentShop(). The list methods go through query, which calls
 * the service and converts every row. Conversion calls queryById for any non-zero parent, so each
 * converted category also fetches its parents. Service failures are logged, and the method then
 * returns an empty list or null instead of throwing.
 */
package com.taobao.tae.openservice.service.impl;

import com.taobao.shopservice.core.client.ShopReadService;
import com.taobao.shopservice.core.client.domain.ShopCategoryDO;
import com.taobao.shopservice.core.client.query.QueryCategoryDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.ShopCategoryManager;
import com.taobao.util.TBStringUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("openServiceShopCategoryManager")
@SuppressWarnings("deprecation")
public class ShopCategoryManagerImpl extends BaseOpendataManager implements
		ShopCategoryManager {

	private static Log logger = LogFactory
			.getLog(ShopCategoryManagerImpl.class);
	private ShopReadService shopReadService;

	public List<OpenShopCategoryDO> queryAll() {
		QueryCategoryDO queryCategoryDO = new QueryCategoryDO();
		// The filter values are passed to the service exactly as written; queryById and
		// querySubCategories set neither approve status nor struct.
		queryCategoryDO.setApproveStatus(0);
		queryCategoryDO.setShopID(getCurrentShop().getShopID());
		queryCategoryDO.setStruct(1);
		queryCategoryDO.setType(-1);
		return query(queryCategoryDO);
	}

	@Override
	public OpenShopCategoryDO queryById(Integer id) {
		QueryCategoryDO queryCategoryDO = new QueryCategoryDO();
		queryCategoryDO.setCategoriesID(id);
		queryCategoryDO.setShopID(getCurrentShop().getShopID());
		queryCategoryDO.setType(-1);
		try {
			List<ShopCategoryDO> shopCategories = shopReadService
					.queryShopCateories(queryCategoryDO);
			// A missing or empty result maps to null, and only the first match is converted when
			// several come back.
			if (shopCategories == null || shopCategories.isEmpty()) {
				return null;
			}
			return convertToOpenShopCategoryDO(shopCategories.get(0));
		} catch (Exception e) {
			// The shop ID is logged as 0 when no current shop is set, so the log call itself
			// cannot fail on a missing shop.
			logger.error("ShopCategoryManagerImpl.queryById Exception,"
					+ "shopCategoryId@" + id + ",shopId@"
					+ (getCurrentShop() == null ? 0 : getCurrentShop().getShopID()), e);
			return null;
		}
	}

	@Override
	public OpenShopCategoryDO queryById(String id) {
		// The string is converted with TBStringUtil.getInt and then goes through the same lookup
		// and error handling as the Integer overload.
		return queryById(TBStringUtil.getInt(id));
	}

	public List<OpenShopCategoryDO> querySubCategories(Integer catId) {
		QueryCategoryDO queryCategoryDO = new QueryCategoryDO();
		queryCategoryDO.setParentID(catId);
		queryCategoryDO.setShopID(getCurrentShop().getShopID());
		queryCategoryDO.setType(-1);
		return query(queryCategoryDO);
	}

	private OpenShopCategoryDO convertToOpenShopCategoryDO(
			ShopCategoryDO scShopCategoryDO) {
		OpenShopCategoryDO openShopCategoryDO = new OpenShopCategoryDO();
		openShopCategoryDO.setId(scShopCategoryDO.getCategoriesID());
		openShopCategoryDO.setIconUrl(scShopCategoryDO.getCategoriesImage());
		openShopCategoryDO.setName(scShopCategoryDO.getCategoriesName());
		openShopCategoryDO.setParentId(scShopCategoryDO.getParentID());
		openShopCategoryDO.setShopId(scShopCategoryDO.getShopID());
		// NumberUtils.toLong gives 0 when the sitePageId feature is absent or not numeric, so a
		// page ID of 0 means no linked page.
		openShopCategoryDO.setPageId(NumberUtils.toLong(scShopCategoryDO.getFeature("sitePageId")));
        // A null or zero parent ID marks a top-level category, and no parent lookup is made.
        if (openShopCategoryDO.getParentId() != null
                && (openShopCategoryDO.getParentId().intValue() != 0)) {
            // queryById converts the parent with this same method, so the whole ancestor chain is
            // fetched one call per level. For example, a category three levels deep costs two
            // extra service calls.
            OpenShopCategoryDO parent = queryById(openShopCategoryDO
                    .getParentId());
            if (parent != null) {
                openShopCategoryDO.setParentCatName(parent.getName());
            }
        }
		return openShopCategoryDO;
	}

	private List<OpenShopCategoryDO> query(QueryCategoryDO queryCategoryDO) {
		List<ShopCategoryDO> shopCategoryList = null;
		try {
			shopCategoryList = shopReadService
					.queryShopCateories(queryCategoryDO);
		} catch (Exception e) {
			logger.error("查询所有店铺类目出错！", e);
		}
		List<OpenShopCategoryDO> result = new LinkedList<OpenShopCategoryDO>();
		if (shopCategoryList == null) {
			return result;
		}
		for (ShopCategoryDO temp : shopCategoryList) {
			OpenShopCategoryDO shopCategory = convertToOpenShopCategoryDO(temp);
			result.add(shopCategory);
		}
		return result;
	}

	@Autowired
	public void setShopReadService(ShopReadService shopReadService) {
		this.shopReadService = shopReadService;
	}

}
