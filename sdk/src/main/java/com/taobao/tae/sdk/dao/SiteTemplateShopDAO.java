/*
 * Declares storage of site template shop records, with a lookup by template id and the highest
 * sequence id, both marked non-null.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.model.SiteTemplateShopDO;

import javax.annotation.Nonnull;

/**
 * 活动设置之模版管理信息表
 */
public interface SiteTemplateShopDAO extends GenericDAO<SiteTemplateShopDO, Integer> {
    @Nonnull SiteTemplateShopDO findSiteTemplateShopByTemplateID(String templateID);
    
    @Nonnull
    Integer getMaxSequenceId();

}
