package com.taobao.tae.sdk.manager;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.SystemModuleDO;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.JAXBException;

/**
 * 模块管理器
 */
public interface ModuleManager {

    /**
     * This is an overload of the (File, String) method below. LayoutManager uses that one and
     * reads module.xml from the directory it returns.
     */
    File makeModuleDirectory(ModuleTemplate module) throws Exception;

    /**
     * 依据模块ID,获取模块生成器.
     * 
     * @param moduleID 原型模块ID
     * @return 模块生成器
     */
    @Nonnull
    ModuleRender getModuleRender(String moduleID) throws NullPointerException, IllegalArgumentException;

    /**
     * 按照css请求串获取系统模块.
     * 
     * @param cssSelectorName 该css请求串去除html标签后的剩余部分
     * @return 请求的系统模块
     * @exception IllegalArgumentException 该css请求串非法
     */
    @Nonnull
    SystemModuleDO getSystemModuleByCssSelectorName(String cssSelectorName) throws NullPointerException,
            IllegalArgumentException;

    /**
     * 获取所有系统模块,包括系统模块的原型
     * 
     * @param page 所指定的页面
     * @return 系统模块映射
     * @see SystemModuleDO
     */
    Map<Integer, Module> getSystemPrototypeModulesMap(Page page) throws RuntimeException;

    /**
     * 由模块ID建立模块目录.
     * 
     * @param templateDirectory 模块所在的模板目录
     * @param moduleID 模块ID
     * @return 模块目录
     */
    File makeModuleDirectory(File templateDirectory, String moduleID) throws Exception;

    /**
     * 建立所有系统模块目录.
     * 
     * @param templateDirectory 模块所在的模板目录
     * @return 系统模块映射,moduleID--directoryName
     */
    @Nonnull
    @ReadOnly
    Map<String, File> makeSystemModuleDirectories(File templateDirectory) throws Exception;

    void syncAllModules(File localModuleTemplateDir);

    /**
     * Keys are Integers, as in getSystemPrototypeModulesMap, so both maps can be looked up by the
     * same ID.
     */
    Map<Integer, Module> getLocalPrototypeModulesMap(File localTemplateDirectory) throws Exception;

    void createOrUpdateModule(Integer moduleInstanceID, ModuleLayoutArea moduleLayoutArea);

    Module getPrototypeModule(int prototypeModuleID);

    void remove(Module module);

    /**
     * 获取模块
     * 
     * @param moduleID 模块ID
     * @param moduleInstanceID 模块实例ID
     * @return 该ID的模块
     */
    @Nonnull
    Module getModule(String moduleID, int moduleInstanceID) throws RuntimeException;

    /**
     * 当系统模块变更时,同步至系统模块Html模板中
     */
    void synchronizeSystemModuleHtmlContent();

    /**
     * 根据模块实例ID,获取模块.
     * 
     * @param moduleInstanceID 实例ID
     * @return 该ID的模块
     */
    @Nonnull
    Module getModuleById(Integer moduleInstanceID);

    /**
     * IOException and JAXBException are declared separately, so callers can tell file access
     * failures from descriptor binding failures.
     */
    boolean checkModuleCommon(File templateDirectory, String moduleID) throws IOException, JAXBException;

    /**
     * Declares the same two exceptions as checkModuleCommon and takes the same arguments.
     */
    void split(File templateDirectory, String moduleID) throws IOException, JAXBException;
}
