package com.taobao.tae;

import com.taobao.tae.domain.CategoryDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 主要提供分类目录相关的操作
 *
 */
public interface CategoryService {
    /**
     * 查询分类表的所有数据
     *
     * @param siteId
     * @return
     */
    @NotNull
    public TaeResultDO<String> findCategories( @NotNull Long siteId);

    /**
     * 查询指定siteId的所有数据
     *
     * @param siteId
     * @return
     */
    @NotNull
    public TaeResultDO<CategoryDO> findCategoryDO( @NotNull Long siteId);

    /**
     * 查询指定userId下的category
     * @param userId
     * @return
     */
    public TaeResultDO<CategoryDO> findSingleCategoryDO( @NotNull Long userId, @NotNull Long taeSiteId);

    /**
     * fidn All category data of a  siteId
     *   key: userId
     *   value: category
     *
     * @param siteId
     * @return
     */
    public TaeResultDO<Map<String, CategoryDO>> findCategoryDOMap( @NotNull Long siteId);

    /**
     * 将一个新的category加入到分类列表，主要是名字和顺序
     *
     * @param categoryDo
     * @param siteId
     * @return
     */
    @NotNull
    public TaeResultDO<Long> addCategory( CategoryDO categoryDo, @NotNull Long siteId);

    /**
     * 根据客户端新传入的分类列表完整更新表中分类列表的所有数据信息
     *
     * @param category
     * @param siteId
     * @return
     */
    public TaeResultDO<?> modifyCategory(CategoryDO category, @NotNull Long siteId);

    /**
     * 从分类DO中删除传入name的分类信息
     *
     * @param category
     * @param siteId
     * @return
     */
    public TaeResultDO<?> removeCategory(CategoryDO category, @NotNull Long siteId);

    /**
     * 保存category do 到指定的位置
     * @param categoryDO
     * @return
     */
    public TaeResultDO<CategoryDO> saveCategory( @NotNull Long siteId, CategoryDO categoryDO);
    
    /**
     * 新旧版本兼容的元数据
     * @param siteId
     * @return
     */
    public TaeResultDO<?> migrateCategory(@NotNull Long siteId);
}
