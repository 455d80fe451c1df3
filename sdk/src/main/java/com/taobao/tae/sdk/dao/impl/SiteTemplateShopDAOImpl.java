/*
 * Reads SiteTemplateShopDO records with HQL through the inherited HibernateTemplate. One query
 * looks up a record by site template id and the other reports the highest stored id.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.sdk.dao.SiteTemplateShopDAO;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.stereotype.Repository;

@Repository("siteTemplateShopDAO")
public class SiteTemplateShopDAOImpl extends GenericHibernateDAO<SiteTemplateShopDO, Integer> implements SiteTemplateShopDAO {
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public SiteTemplateShopDO findSiteTemplateShopByTemplateID(String siteTemplateId) {
        List<SiteTemplateShopDO> templates = (List<SiteTemplateShopDO>) getHibernateTemplate().find(
                "from SiteTemplateShopDO where siteTemplateId = ?",
                siteTemplateId);
        // When several rows share the template id, only the first one returned is used. No match
        // gives null.
        return templates.isEmpty() ? null : templates.get(0);
    }

    /**
     * 返回最大的id.
     *
     * @return 最大的id
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    @Override
    public Integer getMaxSequenceId() {
        List<Integer> sequences = getHibernateTemplate().find("select max(id) from SiteTemplateShopDO ");
        // max(id) over an empty table yields a single null row, which is mapped to 0. An empty
        // table therefore returns 0 rather than null.
        return sequences.isEmpty() || sequences.get(0) == null ? 0 : sequences.get(0);
    }
}
