/*
 * Resolves the shop and user that SDK calls act on. The shop is found through the template-to-shop
 * mapping and the user by ID, and either lookup falls back to the record with ID 1 when it yields
 * nothing.
 */
package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("accountManager")
public class AccountManager {

    @Autowired
    private SiteTemplateShopManager siteTemplateShopManager;

    @Autowired
    private SystemPropertyManager systemPropertyManager;

    @Autowired
    private ShopDAO shopDAO;

    @Autowired
    private UserDAO userDAO;

    @Nonnull
    public ShopDTO getCurrentShop(String templateID) {

        ShopDTO currentShop = null;
        // The initial 0 is never used for a lookup; shopId is only read after a template mapping
        // has been found.
        Long shopId = 0l;

        //首先根据templateID查询对应的shopId
        SiteTemplateShopDO siteTemplateShopDO = siteTemplateShopManager.findSiteTemplateShopByTemplateID(templateID);
        if(siteTemplateShopDO != null){
            shopId = siteTemplateShopDO.getShopId();

            currentShop = shopDAO.findById(shopId);
        }

        //如果无法获取当前的Shop，返回默认的shop对象（id:1）
        if (null == currentShop) {
            // This fallback covers two cases: a template ID with no mapping, and a mapped shop ID
            // that has no shop record.
            currentShop = shopDAO.findById(1l);
        }
        return currentShop;
    }

    @Nonnull
    public UserDTO getCurrentUser(Long userID){
        UserDTO currentUser = userDAO.queryUserInfoById(userID);
        if(currentUser == null){
            // When no user exists for userID, the user with ID 1 is returned instead.
            currentUser = userDAO.queryUserInfoById(1l);
        }
        return currentUser;
    }
}
