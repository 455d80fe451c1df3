/*
 * Gives every link and tag request the same fixed address, held in one static field, and ignores
 * items, categories, coupons, nicknames and style flags. The tag methods therefore return a plain
 * address rather than markup.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.URIManager;

import javax.annotation.Resource;

@Resource(name="uriManager")
public class URIManagerImpl implements URIManager {

  /**
   * All methods share this field. It is not final, so reassigning it would change every returned
   * value at once.
   */
  private static String URI = "http://www.taobao.com/";
  
  public String detailURI(OpenItemDO item) {
    return URI;
  }

  public String searchURI() {
    return URI;
  }

  public String rateURI() {
    return URI;
  }

  public String shopIntrURI() {
    return URI;
  }

  public String shopCategoryURI(OpenShopCategoryDO shopCategory) {
    return URI;
  }

  public String shopCategoryURI(OpenShopCategoryDO shopCategory, String parentCatName) {
    return URI;
  }

  public String contactTag(String userNick) {
    return URI;
  }

  public String favoriteLink() {
    return URI;
  }

  public String getShopUrl() {
    return URI;
  }

  /**
   * All four supportTag overloads return the same string, whatever style or distribution flag is
   * passed.
   */
  public String supportTag(String userNick, String alternativeMessage, int style, boolean isDistributed) {
    return URI;
  }

  public String supportTag(String userNick, String alternativeMessage, int style) {
    return URI;
  }

  public String supportTag(String userNick, String alternativeMessage) {
    return URI;
  }

  public String supportTag(String userNick) {
    return URI;
  }

  public String fetchCouponURI(OpenCouponDO coupon) {
    return URI;
  }

}
