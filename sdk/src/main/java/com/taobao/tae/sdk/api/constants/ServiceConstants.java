/*
 * Defines string keys as interface constants: a property name for a service implementation
 * package, a property name for a caja service URI, and bean names for the friend link, item, shop
 * category, shop, URI, rate, coupon and order managers.
 */
package com.taobao.tae.sdk.api.constants;

/**
 * Every field of an interface is implicitly public, static and final, so each key is a
 * compile-time constant that callers can match as a plain string.
 */
public interface ServiceConstants {

    /**
     * 开放平台后台服务实现类的包名
     */
    public String OPEN_SERVICE_IMPL_PACKAGE_CONTEXT_NAME = "open.service.impl.package.name";
    
    /**
     * 友情链接管理Manager 
     */
    public String FRIEND_LINK_MANAGER_BEAN_NAME = "friendLinkManager";
    
    /**
     * 物品管理Manager 
     */
    public String ITEM_MANAGER_BEAN_NAME = "itemManager";
    
    /**
     * 店铺分类Manager 
     */
    public String SHOP_CATEGORY_MANAGER_BEAN_NAME = "shopCategoryManager";
    
    /**
     * 店铺管理Manager 
     */
    public String SHOP_MANAGER_BEAN_NAME = "shopManager";
    
    /**
     * Uri管理Manager 
     */
    public String URI_MANAGER_BEAN_NAME = "uriManager";
    
    /**
     * caja服务uri
     */
    public String CAJA_SERVICE_URI_PROPERTY_NAME = "caja.service.uri";
    
    /**
     * 评价管理manager
     */
    public String RATE_MANAGER_BEAN_NAME = "rateManager";
    
    /**
     * 优惠券管理manager
     */
    public String COUPON_MANAGER_BEAN_NAME = "couponManager";
    
    /**
     * 订单管理manager
     */
    public String ORDER_MANAGER_BEAN_NAME = "orderManager";
    
}
