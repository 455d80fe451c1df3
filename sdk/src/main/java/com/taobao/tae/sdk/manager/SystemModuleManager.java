/*
 * Serves system modules from the DAO and filters them by apply site. A site code is turned into an
 * integer, that site's module rules are fetched, and only modules whose id is a rule key are
 * returned, in the order the DAO lists them. Lookup by short name and version goes straight to the
 * DAO and may return null.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.model.SystemModuleDO;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemModuleManager")
public class SystemModuleManager extends BaseManager {

    /**
     * 系统模块DAO
     */
    @Autowired
    private SystemModuleDAO systemModuleDAO;

    /**
     * fetch module by module short name
     * @param shortName
     * @return SystemModuleDO
     */
    @Nullable
    public SystemModuleDO findModuleByShortName(String shortName, String version) {
        return this.systemModuleDAO.findModuleByShortName(shortName, version);
    }

    /**
     * 查询所有系统积木
     */
    @SuppressWarnings("unchecked")
    public List<SystemModuleDO> queryAllSystemModules() {
        return this.systemModuleDAO.findAll();
    }

    /**
     * 根据应用场景获得设计器支持的积木列表。 首先根据场景得到支持的积木列表，过滤掉不支持的积木。
     * 
     * @param applySite 场景编号
     * @return 支持的积木列表
     */
    public List<SystemModuleDO> getSupportedSystemModulesList(String applySite) {
        // The formatted site code must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        int intApplySite = Integer.parseInt(ApplySites.format(applySite));
        Map<Integer, ModuleRuleDO> rulesMap = this.designRuleContainer.getModuleRulesMap(intApplySite);
        // The list is presized to the number of rules for the site.
        List<SystemModuleDO> supportedSystemModuleList = Lists.newArrayListWithExpectedSize(rulesMap.size());
        List<SystemModuleDO> modules = this.queryAllSystemModules();

        for (SystemModuleDO module : modules) {
            Integer basicModuleID = module.getId();
            // A module is kept only if the rules map has its id as a key. For example, with rule
            // keys 3 and 7 and module ids 3, 5 and 7, the modules with ids 3 and 7 are returned.
            if (rulesMap.containsKey(basicModuleID)) {
                supportedSystemModuleList.add(module);
            }
        }
        return supportedSystemModuleList;
    }

}
