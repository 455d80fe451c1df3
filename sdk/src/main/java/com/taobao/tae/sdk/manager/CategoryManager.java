/*
 * Builds a two-level category list for a template. It first stores the template ID in the shared
 * context that BaseManager.getCurrentShop reads. It then wraps each category from queryAll and
 * attaches wrappers of that category's subcategories as children, keeping the order in which they
 * are returned.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.ShopCategoryManager;
import com.taobao.tae.sdk.model.ShopCategoryWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("categoryManager")
public class CategoryManager extends BaseManager {
    @Autowired
    private ShopCategoryManager shopCategoryManager;

    public List<ShopCategoryWrapper> getAllCategoriesList(String templateID) {
        // Set before any query, and it stays set after the method returns.
        BaseManager.setTemplateIDIntoThreadLocalContext(templateID);
        List<OpenShopCategoryDO> shopCategoriesList = shopCategoryManager.queryAll();
        List<ShopCategoryWrapper> shopCategoryWrappersList = Lists.newArrayListWithCapacity(shopCategoriesList.size());
        for (OpenShopCategoryDO openShopCategory : shopCategoriesList) {
            Integer id = openShopCategory.getId();
            ShopCategoryWrapper shopCategoryWrapper = new ShopCategoryWrapper(openShopCategory);
            // This costs one extra query per top-level category, so n categories need n+1 calls;
            // for example, 3 categories make 4.
            List<OpenShopCategoryDO> subCataegoriesList = shopCategoryManager.querySubCategories(id);
            for (OpenShopCategoryDO subCataegory : subCataegoriesList) {
                ShopCategoryWrapper subShopCategoryWrapper = new ShopCategoryWrapper(subCataegory);
                shopCategoryWrapper.addChild(subShopCategoryWrapper);
            }
            shopCategoryWrappersList.add(shopCategoryWrapper);
        }
        return shopCategoryWrappersList;
    }
}
