/*
 * Declares the lookup and save of SiteTemplateDO records: a filtered list by domain, code and
 * type, a list by category, a lookup by Integer id, and a combined save-or-update.
 */
package com.taobao.tae;

import com.taobao.tae.domain.SiteTemplateDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.List;

public interface SiteTemplateService {
    public TaeResultDO<List<SiteTemplateDO>> findSiteTemplates(String domain, String code, Integer type);

    public TaeResultDO<SiteTemplateDO> saveOrUpdateSiteTemplate(SiteTemplateDO siteTemplate);

    public TaeResultDO<List<SiteTemplateDO>> findTaeSitePrototypesByCategoryId(Integer categoryRefId);

    public TaeResultDO<SiteTemplateDO> findById(Integer id);
}
