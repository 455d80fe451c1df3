/*
 * Loads design rules per product from configuration content, parses each into a ProductRuleDO, and
 * caches for each product a map from module ID to module rule. initRuleContainer has to run first:
 * it reads a comma-separated ID list, fetches the rule XML for each ID, and hands each non-null
 * parse result both to the parent RuleContainer and to productModuleRulesCache. The read methods
 * then serve one product's map, a merged map over all products, or the cached product IDs, all
 * from that cache. The private constructor leaves INSTANCE as the only instance.
 */
package com.taobao.tae.sdk.api.design.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.core.RuleParser;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.model.DesignPageType;
import com.taobao.tae.sdk.api.model.PageType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块规则容器
 */
public class DesignRuleContainer extends RuleContainer {
    
    /**
     * Created eagerly when the class loads, before any rules are read, so its cache is empty until
     * initRuleContainer runs.
     */
    public static final DesignRuleContainer INSTANCE = new DesignRuleContainer();

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * 模块规则
     */
    private final Map <Integer , Map <Integer , ModuleRuleDO>> productModuleRulesCache = Maps.newConcurrentMap();
    
    
    private DesignRuleContainer() {
        //do nothing...
    }

    /**
     * Returns the live key set of the concurrent map rather than a copy, so it shows products
     * cached later and is empty before initRuleContainer.
     */
    @Nonnull
    public Set<Integer> getProductIDsSet() {
        return productModuleRulesCache.keySet();
    }
    
    /**
     * 初始化规则容器
     */
    public void initRuleContainer() {
        // 解析所有应用的规则
        final RuleParser ruleParser = new RuleParser();
        // 原材料
        final List <String> designRulesXMLContentList = this.getDesignRulesXMLContentList();
        // A non-numeric product ID makes Integer.parseInt throw NumberFormatException and ends the
        // loop; that product has already been passed to addProductRule but is not in the cache,
        // and later products are not loaded.
        for (final String designRulesXMLContent : designRulesXMLContentList) {
            // 获取规则对象
            final ProductRuleDO productRule = ruleParser.parseProductRule(designRulesXMLContent);
            // A null parse result reaches neither the parent container nor the cache; a repeated
            // product ID replaces the earlier cache entry.
            if (productRule == null) {
                continue;
            }
            
            // 缓存起来
            this.addProductRule(productRule);
            
            // 应用ID
            final int productId = Integer.parseInt(productRule.getProductId());
            
            // 构建模块规则
            final Map <Integer, ModuleRuleDO> moduleRulesMap = getModuleRulesMap(productRule);
            // 缓存模块规则
            productModuleRulesCache.put(productId, moduleRulesMap);
        }
    }

    /**
     * 获取所有应用的规则刚材料
     * 
     * @return 规则xml内容
     */
    private List<String> getDesignRulesXMLContentList() {
        
        // Keeps the order of IDs in the CSV; IDs whose rule content is blank are left out.
        final List<String> designRulesMLContentList = Lists.newLinkedList();
        
        // 应用ID列表的dataId
        final String productIDsCSV = StringUtils.EMPTY
                + "com.taobao.tae.design.rules.product.ids.csv";
        
        // The same group ID serves the ID list lookup and every rule content lookup below.
        String groupID = Configs.getDesignRulesDiamondGroupId();
        String dataIDsCSV = Configs.getDiamondContent(groupID, productIDsCSV);
        // If the lookup returns null, trim throws NullPointerException before any rule is read;
        // for " 101,102 " the trimmed text "101,102" is split on the comma into 101 and 102.
        String dataIDsCSVWithoutSpace = dataIDsCSV.trim();
        
        // 按逗号拆分
        final List<String> dataIDsList = StringUtil.toList(dataIDsCSVWithoutSpace, ",");

        // Reassigned on every pass; each ID is first mapped to its own content data ID by
        // getDesignRulesDiamondDataId.
        String ruleContent = null;
        // 循环取出
        for (final String siteID : dataIDsList) {
            // 获取dataID
            final String dataID = siteID;
            
            // 数据ID
            final String contentDataID = Configs.getDesignRulesDiamondDataId(dataID);            
            // 获取内容
            ruleContent = Configs.getDiamondContent(groupID, contentDataID);
            
            // 内容不为空
            if (StringUtils.isNotBlank(ruleContent)) {
                // 去掉首尾空白
                final String ruleContentWithoutSpace = ruleContent
                        .trim();
                // 添加返回列表
                designRulesMLContentList.add(ruleContentWithoutSpace);
            }
        }

        // 返回
        return designRulesMLContentList;
    }

    /**
     * 站点可设计的页面类型, each with its page type's value as file name
     * 
     * @param siteID 站点ID
     */
    @Nonnull
    public List<DesignPageType> getDesignPageTypesList(final Integer siteID) {
        // One entry per page type the site supports: a type whose ID is 1 and value is "index"
        // gives ID "1" and file name "index".
        final List<DesignPageType> designPageTypesList = Lists.newArrayList();
        for (final PageType pageType : Configs.getSiteSupportedDesignPageTypes(siteID)) {
            final DesignPageType designPageType = new DesignPageType(String.valueOf(pageType.getID()));
            designPageType.setFileName(pageType.value());
            designPageTypesList.add(designPageType);
        }
        return designPageTypesList;
    }

    /**
     * 添加商品规则
     * 
     * @param productRule
     *            商品规则
     */
    @Override
    public boolean addProductRule(final ProductRuleDO productRule) {
        // Delegates unchanged to RuleContainer; initRuleContainer calls it before caching module
        // rules and ignores the boolean it returns.
        return super.addProductRule(productRule);
    }
    
    /**
     * 根据应用ID获取模块规则映射表
     * 
     * @param applySite 应用ID
     * @return 模块ID-模块规则映射表
     */
    @Nonnull
    @ReadOnly
    public Map<Integer, ModuleRuleDO> getModuleRulesMap(final int applySite) {
        
        // An unknown or not yet loaded product ID gives an empty map; a found map is wrapped
        // read-only, and if the product is later replaced in the cache the wrapper still shows the
        // old map.
        final Map <Integer , ModuleRuleDO> cachedModuleRulesMap = productModuleRulesCache.get(applySite);
        return cachedModuleRulesMap == null ? Collections.<Integer, ModuleRuleDO>emptyMap() :
            Collections.<Integer , ModuleRuleDO>unmodifiableMap(cachedModuleRulesMap);
    }
    
    /**
     * 获取商品对应的模块规则映射表
     * 
     * @param productRule 商品规则
     * @return 模块规则映射表
     */
    @Nonnull
    protected Map <Integer, ModuleRuleDO> getModuleRulesMap(final ProductRuleDO productRule) {
        // Null input gives an immutable empty map instead of an exception.
        if (productRule == null) {
            //返回空映射表
            return Collections.emptyMap();
        }
        
        // 模块规则映射表
        final Map <Integer , ModuleRuleDO> moduleRulesMap = Maps.newHashMap();
        // 头部规则
        final HeaderRuleDO headerRule = productRule.getHeaderRuleDO();
        // 底部规则
        final FooterRuleDO footerRule = getFooterRuleDO(productRule.getProductId());
        
        // 添加头部规则的所有模块
        moduleRulesMap.putAll(headerRule.getModuleRuleMap());
        
        // 添加底部规则的所有模块
        moduleRulesMap.putAll(footerRule.getModuleRuleMap());
        
        
        // Merge order is header, then footer, then each page rule; since putAll overwrites, a
        // module ID found in several places keeps the rule added last. The footer comes from the
        // parent container by product ID, while the header comes from productRule itself.
        for (PageRuleDO pageRule : productRule.getPageRules()) {
            // A null from PageType.fromValue means the prototype ID is no known PageType, and that
            // page's modules are left out.
            PageType pageType = PageType.fromValue(pageRule.getPagePrototypeId());
            if(pageType == null) {
                // 该规则并不是我们关注的，忽略
                continue;
            }
            // 将中间内容区域规则添加到中间
            moduleRulesMap.putAll(pageRule.getModuleRulesMap());
        }
        
        return moduleRulesMap;
    }

    /**
     * 获取所有模块规则
     * 
     * @return 所有模块规则。
     */
    @Nonnull
    @ReadOnly
    public Map <Integer , ModuleRuleDO> getModuleRulesMap() {
        // 模块规则映射表
        final Map <Integer , ModuleRuleDO> moduleRulesMap = Maps.newHashMap();
        
        // 循环所有应用的模块规则添加到moduleRulesMap
        for (final Map.Entry <Integer , Map<Integer , ModuleRuleDO>> entry : productModuleRulesCache.entrySet()) {
            // If two products share a module ID, the one iterated later wins, and the concurrent
            // map has no fixed iteration order, so which one wins is not defined.
            final Map <Integer , ModuleRuleDO> rulesMap = entry.getValue();
            moduleRulesMap.putAll(rulesMap);
        }
        
        // Read-only wrapper over a freshly built map, so the result is a snapshot that does not
        // follow later cache changes.
        return Collections.unmodifiableMap(moduleRulesMap);
    }
}
