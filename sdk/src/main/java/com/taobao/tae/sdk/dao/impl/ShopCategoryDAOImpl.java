/*
 * Queries and maintains a shop's category tree stored as OpenShopCategoryDO rows. Each row links
 * to its parent through parentId and to its shop through shopId. Lookups run HQL with positional
 * parameters through the inherited HibernateTemplate, and top-level categories are those whose
 * parent is null or 0. removeSyncShopCategories bulk-deletes the categories of one shop that carry
 * the sync marker pageId and returns the number of deleted rows.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.sdk.dao.ShopCategoryDAO;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository(value = "shopCategoryDAO")
public class ShopCategoryDAOImpl extends GenericHibernateDAO<OpenShopCategoryDO, Integer> implements ShopCategoryDAO {

    /**
     * Returns every category of the shop at every level, in no specified order.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OpenShopCategoryDO> findByShopId(Integer shopId) {
        return (List<OpenShopCategoryDO>) getHibernateTemplate().find(
                "from OpenShopCategoryDO where shopId = ? ", shopId);
    }

    /**
     * 查找某店铺某节点下的子分类.
     *
     * @param catId  父节点分类编号
     * @param shopId 店铺编号
     * @return 父节点下一级子分类
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OpenShopCategoryDO> findSubCategories(Integer catId, Integer shopId) {
        // Both parameters must match, so only direct children of catId that belong to the same
        // shop are returned.
        return (List<OpenShopCategoryDO>) getHibernateTemplate().find(
                "from OpenShopCategoryDO where parentId = ? and shopId = ?",
                new Object[]{catId, shopId});
    }

    /**
     * 查询店铺的所有顶级分类
     *
     * @param shopId 店铺ID
     * @return 分类的集合
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OpenShopCategoryDO> findAllCategories(Integer shopId) {
        // A category counts as top-level when parent_id is null or 0. Results are ordered by id
        // descending, so the highest id comes first.
        return (List<OpenShopCategoryDO>) getHibernateTemplate().find(
                "from OpenShopCategoryDO where shopId = ? and (parent_id is null or parent_id =0) ORDER BY id DESC",
                shopId);
    }

    /**
     * 保存更新店铺分类.
     *
     * @param shopCategory 店铺分类
     */
    @Override
    public void saveOrUpdateShopCategory(OpenShopCategoryDO shopCategory) {
        getHibernateTemplate().saveOrUpdate(shopCategory);
    }

    @Override
    public int removeSyncShopCategories(final Integer shopID) {
        // The delete runs as an HQL bulk statement inside a HibernateCallback, so it acts on the
        // table directly without loading entities. The returned count is 0 when the shop has no
        // synced categories.
        int affectCount = getHibernateTemplate().execute(new HibernateCallback<Integer>() {
            @Override
            public Integer doInHibernate(Session session) throws HibernateException, SQLException {
                // 同步来的分类以 pageId = Long.MAX_VALUE 标记
                Query query = session.createQuery("DELETE FROM OpenShopCategoryDO where shopId = :shopId and pageId=:pageId");
                // setInteger unboxes shopID, so a null shop id fails before the query runs.
                query.setInteger("shopId", shopID);
                query.setLong("pageId", Long.MAX_VALUE);
                return query.executeUpdate();
            }
        });
        return affectCount;
    }


}
