/*
 * Loads a user's system module list through ModuleUtil, keeps the modules the design rules support
 * for a site, and pushes each one into SystemModuleCache. synchronizeModule fetches a module's
 * HTML and parses a class selector from it. If the selector is valid, it stores the selector and
 * the HTML on the module and adds the module to the cache. Otherwise it deletes the module's HTML
 * file. A forced run first cleans the user's system module meta directory.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.json.module.SystemModulesList;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统模块同步器
 */
public class SystemModuleSynchronizator {

    public static final SystemModuleSynchronizator INSTANCE = new SystemModuleSynchronizator();

    private final SystemModuleCache systemModuleCache = SystemModuleCache.INSTANCE;

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public SystemModuleSynchronizator() {
    }

    public void synchronize(int siteID, String userNick, boolean force) {
        if (force) {
            ModuleUtil.cleanUserSystemModulesMetaDirectory(userNick);
        }
        SystemModulesList systemModulesList = ModuleUtil.parseSystemModulesList(userNick);
        // A null list ends the run without touching the cache or logging anything.
        if (systemModulesList == null) {
            return;
        }
        List<SystemModule> systemModules = ModuleUtil.getDesignRulesSupportedSystemModulesList(siteID, systemModulesList);
        for (SystemModule systemModule : systemModules) {
            // A failed module is logged and the loop continues with the rest.
            boolean success = synchronizeModule(userNick, systemModule); // 同步系统模块
            if (success) {
                if (logger.isInfoEnabled()) {
                    String message = defaultMessage.getMessage("system.module.sync.success", new Object[]{systemModule});
                    logger.info(message);
                }
            } else {
                if (logger.isErrorEnabled()) {
                    String message = defaultMessage.getMessage("system.module.sync.failed", new Object[]{systemModule});
                    logger.error(message);
                }
            }
        }
    }

    @Deprecated
    public void synchronize() {
        // Uses site value 2 and the configured default nick, without forcing.
        synchronize(2, Configs.getUserNick(), false);
    }

    /**
     * 
     * 同步某一个系统模块
     * 
     * @param userNick
     *            用户淘宝昵称
     * @param systemModule
     *            系统模块对象的引用
     * @return true 同步成功
     */
    public boolean synchronizeModule(String userNick, SystemModule systemModule) {
        boolean success = false;
        String systemModuleHtmlContent = ModuleUtil.getSystemModuleHtmlContent(userNick, systemModule);
        String systemModuleCssSelector = ModuleUtil.parseSystemModuleClassSelector(systemModuleHtmlContent);
        if (ModuleUtil.isValidSystemModuleCssSelector(systemModuleCssSelector)) {
            systemModule.setCssSelectorName(systemModuleCssSelector);
            systemModule.setHtmlContent(systemModuleHtmlContent);
            // add may still replace the selector just set, as for component 16028, and files the
            // module under both its selector and its module id.
            systemModuleCache.add(systemModule); // 重置系统模块元数据
            success = true;
        } else {
            // 找不到有效的选择器时，将系统模块文件从元数据目录中删除
            File systemModuleHtmlFile = ModuleUtil.getSystemModuleHtmlFile(userNick, systemModule);
            // The file is deleted only if it exists; deleteQuietly suppresses errors, and the
            // method returns false either way.
            if (systemModuleHtmlFile.exists()) {
                FileUtils.deleteQuietly(systemModuleHtmlFile);
            }
        }
        return success;
    }

}
