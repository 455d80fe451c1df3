/*
 * Builds a product id string from a user's shop and site records, and hands product ids to a
 * RuleContainer to fetch product, header and footer rules. getProductId produces the key that the
 * three rule lookups take.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.shopservice.core.client.domain.ShopDO;
import com.taobao.tae.constants.SiteCategoryType;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.domain.SiteCategoryDO;
import com.taobao.tae.domain.SiteInstanceDO;
import com.taobao.uic.common.domain.BaseUserDO;

import org.apache.log4j.Logger;

/**
 * 规则工具类，用来一些规则匹配的寻找
 */
public class RuleUtil
{
    private static final Logger logger = Logger.getLogger(RuleUtil.class);
    private static final Long USER_TAG = 0x0000010000000000l;
    /**
     * Thin lookups: each getter passes the product id straight to the matching RuleContainer
     * method.
     */
    public static ProductRuleDO getProductRule(RuleContainer ruleContainer, String productId)
    {
        return ruleContainer.getProductRule(productId);
    }

    public static HeaderRuleDO getHeaderRuleDO(RuleContainer ruleContainer, String productId)
    {
    	return ruleContainer.getHeaderRule(productId);
    }
    
    /**
     * 根据用户的信息，获取productId
     * @param baseUserDO
     * @param shopDO
     * @param siteCategoryDO
     * @param siteInstanceDO
     * @return
     */
    public static String getProductId(BaseUserDO baseUserDO,ShopDO shopDO,SiteCategoryDO siteCategoryDO,SiteInstanceDO siteInstanceDO){
    	String productId="";
    	// Checks run in sequence, so the last one that applies wins. An old-template instance
    	// overrides the bit 0x800 test on user tag 8, which overrides the flight-shop feature,
    	// which overrides the two brand shop types.
    	if(shopDO != null && SiteCategoryType.isTmall(shopDO.getSiteCategory()))
    	{
    		productId="product_new_tmall";//天猫基础版本(新的包括接口版本)
    		if("interact".equals(shopDO.getFeature("tmallBrandShopType")))
    			productId="product_new_tmallbrandsite";//天猫品牌站
    		if("sale".equals(shopDO.getFeature("tmallBrandShopType")))
    			productId="product_new_tmallbrandshop";//天猫品牌店
    		if("flightshop".equalsIgnoreCase(shopDO.getFeature("tmFlightShop")))
    			productId="product_new_tmallflight";//天猫超级店
    		if((baseUserDO.getExtraUserDO().getUserTag8() & 0x800) == 2048) 
    			productId="product_new_tmallinsurance";//生命险
    		if(siteInstanceDO != null && siteInstanceDO.isOldTemplate()){
    			productId="product_new_oldtmall";//老女装
    		}
    	}else{
    		// The category record's id takes precedence over the instance's category id. With
    		// neither record and no matching shop, the empty string is returned.
    		if(siteCategoryDO != null){
    			productId=siteCategoryDO.getId().toString();
    		}else if(siteInstanceDO != null){
    			productId=siteInstanceDO.getSiteCategoryId().toString();
    		}
    		//普通集市买家版
            if(shopDO != null&&siteInstanceDO != null&&siteInstanceDO.isOldTemplate()){
            	if(SiteCategoryType.isShoufei(shopDO.getSiteCategory()))
            		productId="102";
    			if(SiteCategoryType.isFree(shopDO.getSiteCategory()))
    				productId="101";//免费版本
        	}
    	}
    	return productId;
    }

    public static FooterRuleDO getFooterRuleDO(RuleContainer ruleContainer, String productId)
    {
        return ruleContainer.getFooterRuleDO(productId);
    }
}
