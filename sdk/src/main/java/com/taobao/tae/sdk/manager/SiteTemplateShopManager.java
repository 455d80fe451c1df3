/*
 * Declares the store for site-template shop records, addressed by template ID, with a lookup that
 * may return null, updates, a full listing, removal reported as a boolean, and sequence IDs.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.tae.sdk.model.SiteTemplateShopDO;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface SiteTemplateShopManager {

    @Nullable
    SiteTemplateShopDO findSiteTemplateShopByTemplateID(String templateID);

    void updateSiteTemplateShopDO(@Nonnull SiteTemplateShopDO siteTemplateShopDO);

    List<SiteTemplateShopDO> queryAllSiteTemplateShopsList();

    Integer getNextSequenceId();

    boolean removeSiteTemplateShopByTemplateID(String templateID);

}
