/*
 * Answers shop category queries with nothing: single lookups by Integer or String id return null,
 * while the subcategory and full listings return empty immutable lists.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.ShopCategoryManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

@Resource(name="shopCategoryManager")
public class ShopCategoryManagerImpl implements ShopCategoryManager {

  /**
   * Null here means there is no category for any id, so callers need a null check.
   */
  public OpenShopCategoryDO queryById(Integer id) {
    return null;
  }

  public List<OpenShopCategoryDO> querySubCategories(Integer catId) {
    return Collections.emptyList();
  }

  public List<OpenShopCategoryDO> queryAll() {
    return Collections.emptyList();
  }

  public OpenShopCategoryDO queryById(String id) {
    return null;
  }

}
