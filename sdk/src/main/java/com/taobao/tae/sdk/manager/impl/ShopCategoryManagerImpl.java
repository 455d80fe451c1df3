/*
 * Looks up the current shop's own categories through ShopCategoryDAO. Each query is scoped by the
 * shop from getCurrentShop. Invalid input or a missing shop gives null or an empty mutable list
 * instead of an error, and the String lookup parses its id and reuses the Integer one.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.service.ShopCategoryManager;
import com.taobao.tae.sdk.dao.ShopCategoryDAO;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@OpenService
@Service("shopCategoryManager")
public class ShopCategoryManagerImpl extends BaseManager    implements ShopCategoryManager {
    
    @Autowired
    private ShopCategoryDAO shopCategoryDAO;


    @Override
    public OpenShopCategoryDO queryById(Integer id) {
        // Zero is accepted; only null and negative ids are rejected.
        if (id == null || id < 0) {
            return null;
        }
        
        OpenShopCategoryDO shopCategoryDO = shopCategoryDAO.findById(id);
        
        if (shopCategoryDO == null) {
            return null;
        }
        
        OpenShopDO shop = getCurrentShop();

        if (shop == null) {
            return null;
        }

        // A category of another shop is hidden by returning null, the same as a missing one.
        if (!shop.getId().equals(shopCategoryDO.getShopId())){
            return null;
        }
        
        return shopCategoryDO;
    }

    @Override
    public List<OpenShopCategoryDO> querySubCategories(Integer catId) {
        if (catId == null || catId < 0) {
            return new ArrayList<OpenShopCategoryDO>();
        }
        
        OpenShopDO shop = getCurrentShop();
        
        if (shop == null) {
            return new ArrayList<OpenShopCategoryDO>();
        }
        
        // Returns the children of catId, restricted to the current shop's id.
        List<OpenShopCategoryDO> categories = shopCategoryDAO.findSubCategories(catId, shop.getId());
        
        return categories;
    }

    @Override
    public List<OpenShopCategoryDO> queryAll() {
        OpenShopDO shop = getCurrentShop();
        
        if (shop == null) {
            return new ArrayList<OpenShopCategoryDO>();
        }
        
        return shopCategoryDAO.findAllCategories(shop.getId());
    }

    @Override
    public OpenShopCategoryDO queryById(String id) {
        if (StringUtils.isNumeric(id)) {
            // isNumeric rejects null, empty and signed strings. A digit string beyond int range
            // still makes parseInt throw NumberFormatException.
            return queryById(Integer.parseInt(id));
        }
        else{
            return null;
        }
    }
    
}
