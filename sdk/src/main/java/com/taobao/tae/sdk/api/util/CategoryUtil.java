/*
 * Fetches a user's product groups over HTTP as JSON and converts category objects to product group
 * DTOs. getSDKUserShopCategoriesList calls getAllProductGroup, which builds its URL with
 * getProductGroupSyncServiceURL; a failure along that path ends as an empty list.
 */
package com.taobao.tae.sdk.api.util;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;
import com.google.common.collect.Lists;
import com.taobao.commons.lang.BaseUtil;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.json.Category;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryUtil extends BaseUtil {

  public static final long SYNC_SHOP_CATEGORY_ID = Long.MAX_VALUE;
  
  private static final Logger logger = LoggerFactory.getLogger(FileSystemUtil.class);
    
  @Nonnull
  public static String getProductGroupSyncServiceURL(String userNick) {
    
    // A blank or null nick falls back to the configured nick, and the chosen value is URL-encoded
    // as UTF-8 before it is placed into the URL pattern.
    String actualUserNick = StringUtils.isNotBlank(userNick) ? userNick : Configs.getUserNick();
    return String.format(Configs.CATEGORY_lIST_SYNC_URL_PATTERN, HttpUtil.urlencode(actualUserNick, "UTF-8"));
  }
  
  @Nonnull
  public static ProductGroupDTO toProductGroupDTO(Category category) {
    
    ProductGroupDTO productGroupDTO = new ProductGroupDTO();
    productGroupDTO.setName(category.getName());
    // The integer user ID is widened to long by way of its string form; the DTO's own ID is left
    // unset.
    productGroupDTO.setUserId(Long.parseLong(String.valueOf(category.getIntUserID())));
    
    Category cat = category.getParentCategory();
    if (cat == null) {
    	productGroupDTO.setParentId(null);
    } else {
        productGroupDTO.setParentId(Long.parseLong(String.valueOf(cat.getIntID())));
    }
    
    return productGroupDTO;
  }
 
  public static List<ProductGroupDTO> getSDKUserShopCategoriesList(String userNick, Long userId) {

    List<ProductGroupDTO> productGroupDTOList = getAllProductGroup(userNick);
    // Each fetched group gets the given user ID, replacing what the service sent; the result is a
    // read-only view.
    for (ProductGroupDTO productGroupDTO : productGroupDTOList) {
      productGroupDTO.setUserId(userId);
    }

    return Collections.unmodifiableList(productGroupDTOList);
  }

  /**
   * 获取用户所有分类
   * 
   * @param userNick 用户昵称
   * @return 用户的所有分类
   */
  public static List<ProductGroupDTO> getAllProductGroup(String userNick) {
    String content = null;
    List<ProductGroupDTO> productGroupList = null;

    try {
      content = ModuleUtil.getHttpContent(getProductGroupSyncServiceURL(userNick), null);
      productGroupList = JacksonUtil.parseList(content, ProductGroupDTO.class);
    } catch (Exception e) {
      if (logger.isErrorEnabled())
        logger.error(e.toString());
      // Network and parse errors both land here, so a failure looks the same as a user with no
      // groups; the empty list is immutable.
      productGroupList = Collections.emptyList();
    }

    return productGroupList;
  }

  /**
   * Flattens a category tree: the given level is copied first, then each category's descendants
   * are appended depth-first. For roots A and B where A has child C, the result is A, B, C; null
   * or empty input gives an empty list.
   */
  private static List<Category> findAllCategoriesList(List<Category> categoriesList) {

    if (CollectionUtils.isEmpty(categoriesList)) {
      return Collections.emptyList();
    }

    List<Category> allCategoriesList = Lists.newArrayList(categoriesList);

    for (Category category : categoriesList) {
      allCategoriesList.addAll(findAllCategoriesList(category.getChildren()));
    }

    return allCategoriesList;
  }
}
