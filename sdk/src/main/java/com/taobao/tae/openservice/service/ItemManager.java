/*
 * Declares item queries and helpers for reading item SKU data. Items are fetched by id in Long and
 * String overloads, singly or as arrays with a user id, by category id or keyword with a user id
 * and a count, or by promotion id with a nick and a pn value. queryOpenSkuDOListByOpenItemDOList
 * returns nested SKU lists for a list of items, and SKU lists are the input of the getSku*
 * helpers, which extract property ids, value ids and picture addresses.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenItemSkuDO;

import java.util.List;

/**
 * 商品服务接口
 * 
 */
public interface ItemManager {
    
    public List<OpenItemDO> queryByIds(Long[] itemIds, String userId);
    
    public List<OpenItemDO> queryByIds(String[] itemIds, String userId);
    
    public OpenItemDO queryById(Long itemId);
    
    public OpenItemDO queryById(String itemId);

    public List<OpenItemDO> queryByCategory(Integer cid, String userId, Integer num);
    
    public List<OpenItemDO> queryByKeyword(String keyword, String userId, Integer num);

    public List<List<OpenItemSkuDO>> queryOpenSkuDOListByOpenItemDOList(List<OpenItemDO> openItemDOList);
    
    
    //**************商品属性方法*********************************/
    /**
     * 获取商品属性的属性id(Pvs)
     * 
     * @param skus 商品属性列表
     */
    public List<String> getSkuProperties(List<OpenItemSkuDO> skus);

    /**
     * 获取指定商品属性的属性值Id（valueId）
     * @param skus 商品属性列表
     * @param property 属性id，如：1627207
     */
    public List<String> getSkuPropertyValues(List<OpenItemSkuDO> skus, String property);

    /**
     * 获取指定商品属性值的图片地址
     * 
     * @param skus 商品属性列表
     * @param propertyId 属性id，如：1627207
     * @param valueId 属性值，如：31660
     */
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus, String propertyId, String valueId);
    
    /**
     * 获取商品所有属性值的图片列表
     * 
     * @param skus 商品属性列表
     */
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus);
    /**
     * Picture lookup narrowed to a property id with no value id, between the all-pictures overload
     * and the property-plus-value overload.
     */
    public List<String> getSkuPropertyPics(List<OpenItemSkuDO> skus, String propertyId);
    
    
    public List<OpenItemDO> queryByPromotionId(Long promotionId, String nick, Integer pn);

    public List<OpenItemDO> queryByPromotionId(String promotionId, String nick, Integer pn);
}
