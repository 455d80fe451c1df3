/*
 * Gives read access to the current shop's bulletin and introduction through ShopReadService, and
 * builds its navigation links from site pages through SitePageService. getShopPageLinks reads the
 * shop and environment mode from the inherited context. It chooses the default or design site
 * instance, fetches that instance's pages, and passes the result to covert. covert removes certain
 * page types in place and maps each remaining page to an OpenLinkDO. It returns an empty list when
 * the result failed or no pages remain.
 */
package com.taobao.tae.openservice.service.impl;

import com.google.common.collect.Lists;
import com.taobao.shopservice.client.domain.exception.ShopServiceException;
import com.taobao.shopservice.core.client.ShopReadService;
import com.taobao.shopservice.core.client.domain.ShopDO;
import com.taobao.shopservice.core.client.query.QueryShopDO;
import com.taobao.tae.SitePageService;
import com.taobao.tae.common.util.JsonUtil;
import com.taobao.tae.domain.SitePageDO;
import com.taobao.tae.domain.TaeResultDO;
import com.taobao.tae.openservice.domain.OpenLinkDO;
import com.taobao.tae.openservice.service.ShopManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("openServiceShopManager")
public class ShopManagerImpl extends BaseOpendataManager implements ShopManager {

    private Log logger = LogFactory.getLog(ShopManagerImpl.class);
    /**
     * Public static mutable flag shared by all instances; when true, covert logs every converted
     * page as JSON at error level.
     */
    public static boolean SWITCH_SHOW_PAGE_LINK = false;
    private ShopReadService shopReadService;
    private SitePageService sitePageService;

    @Override
    public String findBulettin() {
        QueryShopDO queryShopDO = new QueryShopDO();
        queryShopDO.setShopID(getCurrentShop().getShopID());
        try {
            ShopDO shop = (ShopDO) shopReadService
                    .queryShopWithCompleteInfo(queryShopDO).getModule();
            // Only ShopServiceException is caught, and it yields an empty string; any other
            // exception from the call or the cast reaches the caller.
            return shop.getBulletin();
        } catch (ShopServiceException e) {
            logger.error("查询店铺出错！", e);
            return "";
        }

    }

    @Override
    public String findIntroduction() {
        QueryShopDO queryShopDO = new QueryShopDO();
        queryShopDO.setShopID(getCurrentShop().getShopID());
        try {
            ShopDO shop = (ShopDO) shopReadService
                    .queryShopWithCompleteInfo(queryShopDO).getModule();
            return shop.getDescription();
        } catch (ShopServiceException e) {
            logger.error("查询店铺出错！", e);
            return "";
        }
    }

    /**
     * Replaces the instance logger used by every method here, including the debug output in
     * covert.
     */
    public void setLogger(Log logger) {
        this.logger = logger;
    }

    @Autowired
    public void setShopReadService(ShopReadService shopReadService) {
        this.shopReadService = shopReadService;
    }

    @Override
    public List<OpenLinkDO> getShopPageLinks() {
        ShopDO shopDO = getCurrentShop();
        String envMode = getCurrentEnvMode();
        // A thread with no environment mode set is treated as production.
        if (envMode == null) {
            envMode = "prod";
        }

        // Only the exact, case-sensitive string "prod" keeps the default instance; values such as
        // "Prod" or "daily" switch to the design instance below.
        Long instanceId = shopDO.getDefInstId();
        
        // 非线上环境使用设计态的实例
        if(!"prod".equals(envMode)){
        	instanceId = shopDO.getDesignInstId();
        }
 
        TaeResultDO<List<SitePageDO>> result = sitePageService
                .findPagesBySiteInstanceId(instanceId, shopDO.getUserIDNum());
        return covert(result);
    }

    protected List<OpenLinkDO> covert(
            TaeResultDO<List<SitePageDO>> result) {
        // A failed result gives an immutable empty list, so callers must not add to the returned
        // list in that case.
        if (!result.isSuccess()) {
            return Collections.emptyList();
        }
        List<SitePageDO> sitePageDOList = (List<SitePageDO>) result
                .getModule();
        // Filtering removes entries from the list the service returned, so that list must support
        // Iterator.remove.
        filterSitePages(sitePageDOList);
        // The size is taken after filtering, so a result holding only excluded page types also
        // returns an empty list.
        int size = sitePageDOList == null ? 0 : sitePageDOList.size();
        if (size < 1) {
            return Collections.emptyList();
        }

        List<OpenLinkDO> openLinksList = Lists.newLinkedList();
        for (SitePageDO sitePage : sitePageDOList) {
            // The stored open target is shifted down by one: 1 becomes 0 and 2 becomes 1. A null
            // target becomes 0, the same as 1.
            int target = sitePage.getOpenTarget() == null ? 0 : sitePage
                    .getOpenTarget().intValue() - 1;
            String link = sitePage.getLinkUrl();
            // The explicit link URL is preferred; if it is null or empty, the page URL is used.
            if (StringUtils.isEmpty(link)) {
                link = sitePage.getPageUrl();
            }
            // Only a typeDefault of exactly 1 marks the link as highlighted; null and any other
            // value do not.
            boolean highLight = (sitePage.getTypeDefault() != null
                            && sitePage.getTypeDefault().intValue() == 1) ? true : false;
            String pageName = sitePage.getPageName();
            OpenLinkDO openLink = new OpenLinkDO(pageName, link, target);
            openLink.setHighLight(highLight);
            openLinksList.add(openLink);
            if (SWITCH_SHOW_PAGE_LINK) {//线下调试
                logger.error("sitePage=" + JsonUtil.toJson(sitePage));
            }
        }
        return openLinksList;
    }

    private void filterSitePages(List<SitePageDO> sitePageDOList) {
        if ((sitePageDOList == null) || sitePageDOList.isEmpty()) {
            return;
        }
        Iterator<SitePageDO> it = sitePageDOList.iterator();
        while (it.hasNext()) {
            SitePageDO sitePage = it.next();
            // Pages with a null type or with type 1, 2, 3 or 5 are dropped; all other types, such
            // as 4, are kept.
            if ((sitePage.getPageType() == null)
                    || ((sitePage.getPageType().intValue() == 1)
                            || (sitePage.getPageType().intValue() == 2)
                            || (sitePage.getPageType().intValue() == 3)
                            || (sitePage.getPageType().intValue() == 5))) {
                it.remove();
            }
        }

    }
    
    public void setSitePageService(SitePageService sitePageService) {
        this.sitePageService = sitePageService;
    }

}
