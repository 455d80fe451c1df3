/*
 * Declares reads of the shop's introduction text, its bulletin text and the list of its page
 * links.
 */
package com.taobao.tae.openservice.service;

import com.taobao.tae.openservice.domain.OpenLinkDO;

import java.util.List;

public interface ShopManager {
    
    public String findIntroduction();

    public String findBulettin();
    
    /**
     * 查询店铺的所有页面链接(如运费说明，帮助页面等)
     */
    public List<OpenLinkDO> getShopPageLinks();
}
