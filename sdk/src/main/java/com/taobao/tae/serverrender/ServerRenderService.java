/*
 * Contract for server-side rendering of pages and headers for a seller and locale, each call
 * returning the rendered string inside TaeResultDO.
 */
package com.taobao.tae.serverrender;

import com.taobao.tae.domain.TaeResultDO;

import java.util.Map;

public interface ServerRenderService {
    public TaeResultDO<String> renderPage(Long siteInstId, String pageName, Map<String, Object> context, String sellerNick, String locale);

    public TaeResultDO<String> renderHeadAsWhole(String headTemplateName, Map<String, Object> context, String sellerNick, String locale);

    /**
     * This overload locates content by navigator and layout names instead of site instance id.
     */
    public TaeResultDO<String> renderPage(String sellerNick, String navigatorName, Map<String, Object> context, String layoutName, String locale);
}
