/*
 * Resolves the shop and user a request acts on. Each lookup first tries the given template or user
 * ID through the injected DAOs. When that finds nothing, it falls back to a default ID that is
 * stored as text in a system property and parsed to a number.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.dao.SystemPropertyDAO;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;
import com.taobao.tae.sdk.model.SystemPropertyDO;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("accountManager")
public class AccountManager {

	@Autowired
	private SiteTemplateShopManager siteTemplateShopManager;

	@Autowired
	private SystemPropertyDAO systemPropertyDAO;

	@Autowired
	private ShopDAO shopDAO;

	@Autowired
	private UserDAO userDAO;

	@Nonnull
	public OpenShopDO getCurrentShop(String templateID) {
		OpenShopDO currentShop = null;
		Integer shopId = 0;
		// A template with no shop link, or a link whose shop ID finds no record, leads to the
		// default-shop branch below.
		SiteTemplateShopDO siteTemplateShopDO = siteTemplateShopManager.findSiteTemplateShopByTemplateID(templateID);
		if (siteTemplateShopDO != null) {
			shopId = siteTemplateShopDO.getShopId();
			currentShop = shopDAO.findById(shopId);
		}
		if (null == currentShop) {
			// 基准线, 取系统属性中配置的默认店铺
			SystemPropertyDO shopPropertyDO = systemPropertyDAO.findPropertyByKey("shop.default.id");
			// The stored value must be decimal text, or parseInt throws NumberFormatException.
			shopId = Integer.parseInt(shopPropertyDO.getValue());
			currentShop = shopDAO.findById(shopId);
		}
		return currentShop;
	}

	@Nonnull
	public OpenUserDO getCurrentUser(Long userID) {
		OpenUserDO currentUser = userDAO.findById(userID);
		if (currentUser == null) {
			// 基准线, 取系统属性中配置的默认用户
			SystemPropertyDO sysUser = systemPropertyDAO.findPropertyByKey("user.default.id");
			String userIDasString = sysUser.getValue();
			// The user ID goes straight to the DAO with no template mapping; a non-numeric
			// property value makes parseLong throw NumberFormatException.
			currentUser = userDAO.findById(Long.parseLong(userIDasString));
		}
		return currentUser;
	}

}
