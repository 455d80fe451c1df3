/*
 * Wraps SiteTemplateShopDAO to find, update, list and delete site template shop records, and to
 * hand out sequence ids.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.sdk.dao.SiteTemplateShopDAO;
import com.taobao.tae.sdk.manager.SiteTemplateShopManager;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("siteTemplateShopManager")
public class SiteTemplateShopManagerImpl implements SiteTemplateShopManager {

    @Autowired
    private SiteTemplateShopDAO siteTemplateShopDAO;

    @Nullable
    @Override
    public SiteTemplateShopDO findSiteTemplateShopByTemplateID(String siteTemplateId) {
        return siteTemplateShopDAO.findSiteTemplateShopByTemplateID(siteTemplateId);
    }

    @Override
    public void updateSiteTemplateShopDO(@Nonnull SiteTemplateShopDO siteTemplateShopDO) {
        siteTemplateShopDAO.update(siteTemplateShopDO);
    }

    @Override
    public List<SiteTemplateShopDO> queryAllSiteTemplateShopsList() {
        List<SiteTemplateShopDO> siteTemplateShopDOs = siteTemplateShopDAO.findAll();
        return siteTemplateShopDOs;
    }

    @Override
    public boolean removeSiteTemplateShopByTemplateID(String templateID) {
        boolean success = false;
        SiteTemplateShopDO siteTemplate = siteTemplateShopDAO.findSiteTemplateShopByTemplateID(templateID);
        if(siteTemplate != null){
            siteTemplateShopDAO.delete(siteTemplate);
            success = true;
        }
        return success;
    }

    @Override
    public Integer getNextSequenceId() {
        // Starts at 100 when no record has a sequence id, otherwise returns the maximum plus one,
        // e.g. max 105 gives 106. The maximum is queried twice, once for the null check and once
        // for the value.
        return siteTemplateShopDAO.getMaxSequenceId() == null ? 100 : siteTemplateShopDAO.getMaxSequenceId().intValue()+1 ;
    }
}
