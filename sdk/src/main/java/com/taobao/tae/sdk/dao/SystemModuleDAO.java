package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.model.SystemModuleDO;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public interface SystemModuleDAO extends GenericDAO<SystemModuleDO, Integer> {
    /**
     * 根据模块名称和版本查询
     *
     * @param shortName 模块名称
     * @param version 版本
     * @return module
     */
    @Nullable
    SystemModuleDO findModuleByShortName(String shortName, String version);

    /**
     * 根据EL表达式查询模块信息
     *
     * @param cssSelector CSS Selector
     * @return module
     */
    @Nullable
    SystemModuleDO findMoudleByCssSelector(String cssSelector);

    /**
     * 根据多个EL表达式查询
     *
     * @param cssSelectors 多个EL表达式，不包括{[ ]}标志
     * @return 模块列表
     */
    @Nullable
    List<SystemModuleDO> findMoudlesListByCssSelectorNames(Iterable<String> cssSelectors);

    /**
     * 根据模块名称和版本查询,添加siteID
     *
     * @param shortName 模块名称
     * @param version 版本
     * @return module
     */
    @Nullable
    SystemModuleDO findModuleByShortName(String shortName, String version, Integer siteID);


    /**
     * Requires at least one module, so a call can never pass nothing. Further modules go in the
     * varargs and are saved together with it.
     */
    void save(SystemModuleDO systemModule, SystemModuleDO... otherSystemModules) throws NullPointerException;

    /**
     * Saves the whole collection. NullPointerException is unchecked, so the clause only documents
     * it.
     */
    void save(Collection<SystemModuleDO> systemModules) throws NullPointerException;
}
