/*
 * Builds, reads and rewrites the JSON page files of a site template, and keeps the layout and
 * module database records and site.xml in step with them. New header, footer and body pages are
 * generated from design rules. Required module rules are grouped by supported column width, cached
 * in the thread-local context under one shared key, turned into JSON layouts and written with
 * newPage; the page builders then remove that cache entry. Reads go through getLayoutList, which
 * caches parsed layouts per file and strips module IDs that no longer exist on disk. Edits go
 * through updatePageLayoutData, which validates header, body and footer together, deletes records
 * missing from the new data, then saves layouts and modules and rewrites each file.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.file.resource.ResourceFile;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.LayoutRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteLayout;
import com.taobao.tae.sdk.api.config.SiteLayoutColumn;
import com.taobao.tae.sdk.api.config.SiteLayoutType;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.LayoutData;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.ModuleLayoutArea;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.json.PageLayoutData;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.JacksonUtil;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;
import com.taobao.tae.sdk.api.validator.FooterRuleValidator;
import com.taobao.tae.sdk.api.validator.HeaderRuleValidator;
import com.taobao.tae.sdk.api.validator.PageRuleValidator;
import com.taobao.tae.sdk.api.validator.ValidatorUtil;
import com.taobao.tae.sdk.dao.LayoutColumnDAO;
import com.taobao.tae.sdk.dao.LayoutDAO;
import com.taobao.tae.sdk.dao.ModuleDAO;
import com.taobao.tae.sdk.model.Layout;
import com.taobao.tae.sdk.model.LayoutColumn;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.ModuleParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.velocity.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 页面管理器
 */
@Service("pageManager")
public class PageManager extends BaseManager {
    /**
     * Key under which getRequiredModuleRulesMap stores its result in threadLocalContext.
     * createHeaderPage, createFooterPage and createPage remove the entry under this same key after
     * writing their page, so each page build starts from a fresh map.
     */
    private static final String        requiredModuleRulesMapThreadLocalKey = null;

    /**
     * 根据细化规则中的模块类型定义顺序
     */
    private static final List<Integer> originOrder                          = Arrays.asList(
                                                                                    16005,
                                                                                    16006,
                                                                                    16019);

    /**
     * Message source shared by getMessage and the success, failure and removal log messages below.
     */
    private final CallerClassMessage   defaultMessage                       = CallerClassMessage.DEFAULT;
    /**
     * Logger for this class, used to report page write failures, page creation results and records
     * removed during updates.
     */
    private final Logger               logger                               = LoggerFactory.getLogger(getClass());
    /**
     * Stateless validator singletons; updatePageLayoutData passes each one a fresh context map, so
     * no per-call state is kept in these fields.
     */
    private final PageRuleValidator    pageRuleValidator                    = PageRuleValidator.INSTANCE;
    private final HeaderRuleValidator  headerRuleValidator                  = HeaderRuleValidator.INSTANCE;
    private final FooterRuleValidator  footerRuleValidator                  = FooterRuleValidator.INSTANCE;

    /**
     * Per-page-file cache for getLayoutList(File). Each ResourceFile holds the parsed layout list
     * as its model and reports whether the file changed on disk, which decides between re-parsing
     * and reusing the cached list.
     */
    private final ConcurrentMap<File, ResourceFile<List<Layout>>> layoutListCache = Maps.newConcurrentMap();

    @Autowired
    private LayoutManager              layoutManager;

    @Autowired
    private ModuleManager              moduleManager;

    @Autowired
    private ModuleDAO                  moduleDAO;

    @Autowired
    private LayoutDAO                  layoutDAO;

    @Autowired
    private LayoutColumnDAO            layoutColumnDAO;

    @Autowired
    private ModuleRenderManager        moduleRenderManager;

    @Autowired
    private AppManager                 appManager;

    @Autowired
    private ModuleParameterManager     moduleParameterManager;

    /**
     * Resolves a message key through defaultMessage and substitutes the arguments, for example the
     * page name into "add.page.desc".
     */
    protected String getMessage(final String messageKey, final Object... arguments) {
        return defaultMessage.getMessage(messageKey, arguments);
    }

    /**
     * 创建 header.json 页头页面文件
     * @param templateDirectory 模板目录
     * @param siteTemplate 站点模板对象
     * @return header.json 页头页面文件
     * @throws Exception 创建 header.json 页头页面文件异常
     */
    protected File createHeaderPage(final File templateDirectory,
                                    final SiteTemplate siteTemplate) throws Exception {
        // The header page is always written as header.json in the template root; getPageLayoutData
        // later finds it through FileSystemUtil.getHeaderPageFile.
        final File headerFile = new File(templateDirectory, "header.json");
        // applySites must hold a single integer site ID; a list or non-numeric value makes
        // Integer.parseInt throw NumberFormatException before any file is touched.
        final int applySite = Integer.parseInt(siteTemplate.getApplySites());
        final HeaderRuleDO headerRule = designRuleContainer.getHeaderRule(applySite);
        final SiteLayout siteLayout = Configs.getSiteLayout(applySite);
        final Page headerPage = new Page();
        headerPage.setTitle(getMessage("header.title"));
        try {
            // Unlike the footer and body pages, header module rules go through sortRequiredModules
            // first. The order they come back in is kept through getRequiredModuleRulesMap, so the
            // originOrder IDs end up first in each header column.
            final List<ModuleRuleDO> headModuleRules = sortRequiredModules(headerRule.getModuleRuleMap()
                .values());
            final List<com.taobao.tae.sdk.api.json.Layout> requiredLayoutsList = createRequiredLayoutsList(
                headerRule.getLayoutRuleMap().values(), headModuleRules, siteLayout, applySite);
            // Only required layouts are added, so a header rule with no required layout produces a
            // page with an empty layouts list.
            headerPage.getLayouts().addAll(requiredLayoutsList);
            // The boolean from newPage is not checked here, so headerFile is returned even if the
            // write failed and was only logged.
            newPage(headerPage, headerFile);
        } finally {
            // The map built for the header rules is cached per thread, so it must be dropped here.
            // Otherwise a later page build on the same thread would reuse the header's
            // column-to-module grouping instead of its own rules.
            threadLocalContext.remove(requiredModuleRulesMapThreadLocalKey);
        }
        return headerFile;
    }

    /**
     * 创建 footer.json 页尾页面文件
     * @param templateDirectory 模板目录
     * @param siteTemplate 站点模板对象
     * @return footer.json 页尾页面文件
     * @throws Exception 创建 footer.json 页尾页面文件异常
     */
    protected File createFooterPage(final File templateDirectory,
                                    final SiteTemplate siteTemplate) throws Exception {
        // Counterpart of createHeaderPage for footer.json. It uses the footer rule's module rules
        // in their collection order, without sortRequiredModules.
        final File footerFile = new File(templateDirectory, "footer.json");
        final int applySite = Integer.parseInt(siteTemplate.getApplySites());
        final FooterRuleDO footerRule = designRuleContainer.getFooterRuleDO(applySite);
        final SiteLayout siteLayout = Configs.getSiteLayout(applySite);
        final Page footerPage = new Page();
        footerPage.setTitle(getMessage("footer.title"));
        // getRequiredModuleRulesMap returns any map already cached on this thread, so this relies
        // on the earlier builder having removed its entry.
        final List<com.taobao.tae.sdk.api.json.Layout> requiredLayoutsList = createRequiredLayoutsList(
            footerRule.getLayoutRuleMap().values(), footerRule.getModuleRuleMap().values(),
            siteLayout, applySite);
        footerPage.getLayouts().addAll(requiredLayoutsList);
        newPage(footerPage, footerFile);
        // Clears the per-thread required-module map after the write. This is not in a finally
        // block, so an exception above leaves the entry set for the thread.
        threadLocalContext.remove(requiredModuleRulesMapThreadLocalKey);
        return footerFile;
    }

    /**
     * 取得必选模块规则映射表（线程级缓存）
     * @param moduleRules 模块规则集合
     * @param siteLayout 站点布局对象
     * @return 必选模块规则映射表
     */
    Map<String, List<ModuleRuleDO>> getRequiredModuleRulesMap(final Collection<ModuleRuleDO> moduleRules,
                                                              final SiteLayout siteLayout) {
        // A map already cached on this thread is returned as is and both arguments are ignored.
        // Within one page build, the first call fixes the grouping for all later calls, such as
        // createDefaultLayout after createRequiredLayoutsList.
        Map<String, List<ModuleRuleDO>> requiredModuleRulesMap = (Map<String, List<ModuleRuleDO>>) threadLocalContext.get(requiredModuleRulesMapThreadLocalKey);
        if (requiredModuleRulesMap != null) {
            return requiredModuleRulesMap;
        }
        requiredModuleRulesMap = Maps.newHashMap();
        // First pass keeps only the rules flagged required; optional module rules never appear in
        // generated pages.
        List<ModuleRuleDO> requiredModuleRulesList = Lists.newArrayList();
        for (final ModuleRuleDO moduleRule : moduleRules) {
            if (moduleRule.getRequired()) {
                requiredModuleRulesList.add(moduleRule);
            }
        }
        // Every column width in the site layout gets an entry, even when no required rule supports
        // it, so lookups by a known width yield an empty list rather than null.
        final Set<String> layoutColumnWidthSet = siteLayout.getSiteLayoutColumnWidthSet();
        for (final String layoutColumnWidth : layoutColumnWidthSet) {
            final List<ModuleRuleDO> moduleRulesList = Lists.newArrayList();
            for (final ModuleRuleDO requiredModuleRule : requiredModuleRulesList) {
                final String supportedWidthString = requiredModuleRule.getSupportWidthAsString();
                // Splits the comma-separated width list. For example, a rule with "190,750"
                // against site widths {190, 750, 950} is listed under "190" and "750", and "950"
                // maps to an empty list.
                final String[] supportedWidthArray = StringUtils.split(supportedWidthString, ",");
                // Rules whose width string splits to null contribute to no width.
                if (supportedWidthArray != null) {
                    for (final String supportedWidth : supportedWidthArray) {
                        // A width that appears twice in one rule's list adds that rule twice under
                        // the same key, so the module would be placed twice.
                        if (layoutColumnWidth.equals(supportedWidth)) {
                            moduleRulesList.add(requiredModuleRule);
                        }
                    }
                }
            }
            requiredModuleRulesMap.put(layoutColumnWidth, moduleRulesList);
        }
        // Caches the grouping so later calls during the same page build on this thread skip the
        // work. The page builders remove it when done.
        threadLocalContext.set(requiredModuleRulesMapThreadLocalKey, requiredModuleRulesMap);
        return requiredModuleRulesMap;
    }

    /**
     * @param layoutRules 布局规则集合
     * @param moduleRules 模块规则集合
     * @param siteLayout 站点布局对象
     * @param applySite 适用站点ID
     * @return 必选布局集合
     */
    List<com.taobao.tae.sdk.api.json.Layout> createRequiredLayoutsList(final Collection<LayoutRuleDO> layoutRules,
                                                                       final Collection<ModuleRuleDO> moduleRules,
                                                                       final SiteLayout siteLayout,
                                                                       final int applySite) {
        // Builds one JSON layout for each required layout rule, in the rule collection's iteration
        // order. The result is empty when no layout rule is required, which createPage treats as
        // the cue to fall back to a default layout.
        final List<com.taobao.tae.sdk.api.json.Layout> requiredLayoutsList = Lists.newArrayListWithExpectedSize(layoutRules.size());
        // Computed, or fetched from the thread cache, once and shared by every layout built below.
        // Each column then picks its module rules by its own width.
        final Map<String, List<ModuleRuleDO>> requiredModuleRulesMap = getRequiredModuleRulesMap(
            moduleRules, siteLayout);
        for (final LayoutRuleDO layoutRule : layoutRules) {
            // Optional layout rules are skipped; they are allowed on the page but not generated
            // into it.
            if (layoutRule.getRequired()) {
                final com.taobao.tae.sdk.api.json.Layout layout = createLayout(layoutRule,
                    requiredModuleRulesMap, siteLayout, applySite);
                requiredLayoutsList.add(layout);
            }
        }
        return requiredLayoutsList;
    }

    com.taobao.tae.sdk.api.json.Layout createLayout(String layoutTypeName,
                                                    final Map<String, List<ModuleRuleDO>> requiredModuleRulesMap,
                                                    final SiteLayout siteLayout,
                                                    final int applySite) {
        final com.taobao.tae.sdk.api.json.Layout layout = new com.taobao.tae.sdk.api.json.Layout();

        // Normalizes rule layout names to site layout type names: both header and footer names
        // become "grid-m", and the detail-page grid becomes "grid-s5m0". Any other name is used
        // unchanged and must be a type known to siteLayout.
        if ("页首布局".equals(layoutTypeName) || "尾部布局".equals(layoutTypeName)
            || "taobao.layout.head".equals(layoutTypeName)
            || "taobao.layout.foot".equals(layoutTypeName)) {//页眉、页尾的布局规则名称可能为中文
            layoutTypeName = "grid-m";
        }
        if ("taobao.layout.grid-s5m0-fordetail".equals(layoutTypeName)) {//详情页面的布局规则
            layoutTypeName = "grid-s5m0";//使用s5m0布局样式
        }
        // The normalized name, not the rule's name, is stored as the JSON layout type, so files
        // contain only site layout type names.
        layout.setType(layoutTypeName);
        final SiteLayoutType siteLayoutType = siteLayout.getSiteLayoutType(layoutTypeName);
        final Map<String, SiteLayoutColumn> siteLayoutColumnsMap = siteLayoutType.getSiteLayoutColumnsMap();
        final Map<String, List<ModuleLayout>> modulesMap = layout.getModules();
        // Fills each column of the layout type with required modules whose supported widths
        // include that column's width. A width missing from the map yields null, which
        // createModuleLayoutsList treats as an empty list.
        for (final Entry<String, SiteLayoutColumn> siteLayoutColumnEntry : siteLayoutColumnsMap.entrySet()) {
            final String layoutColumnName = siteLayoutColumnEntry.getKey();
            final SiteLayoutColumn siteLayoutColumn = siteLayoutColumnEntry.getValue();
            final String supportedWidth = siteLayoutColumn.getWidth();
            final List<ModuleRuleDO> moduleRulesList = requiredModuleRulesMap.get(supportedWidth);
            final List<ModuleLayout> moduleLayoutsList = createModuleLayoutsList(moduleRulesList,
                applySite);
            // Every column gets an entry, possibly an empty list, so the written JSON lists all
            // columns of the layout type.
            modulesMap.put(layoutColumnName, moduleLayoutsList);
        }
        return layout;
    }

    com.taobao.tae.sdk.api.json.Layout createLayout(final LayoutRuleDO layoutRule,
                                                    final Map<String, List<ModuleRuleDO>> requiredModuleRulesMap,
                                                    final SiteLayout siteLayout,
                                                    final int applySite) {
        // Delegates with the rule's layout name; name normalization happens in the String
        // overload.
        final String layoutTypeName = layoutRule.getLayoutName();
        return createLayout(layoutTypeName, requiredModuleRulesMap, siteLayout, applySite);
    }

    /**
     * @param moduleRulesList 模块规则集合
     * @param applySite 适用站点ID
     * @return 布局中的模块集合
     */
    List<ModuleLayout> createModuleLayoutsList(final List<ModuleRuleDO> moduleRulesList,
                                               final int applySite) {
        // System modules are cached per site and user nick. An empty cache triggers one
        // synchronization and a re-read. If it is still empty afterwards, no module can match and
        // the result is an empty list.
        final String userNick = Configs.getUserNick();
        ConcurrentMap<String, SystemModule> systemModulesMap = systemModuleCache
            .getSystemModulesMap(applySite, userNick);
        if (systemModulesMap.isEmpty()) {
            systemModuleSynchronizator.synchronize(applySite, userNick, false);
            systemModulesMap = systemModuleCache.getSystemModulesMap(applySite, userNick);
        }
        final List<ModuleLayout> moduleLayoutsList = Lists.newArrayList();
        // Null or empty rule lists yield an empty list, not null, so callers can put the result
        // straight into the column map.
        if (CollectionUtils.isNotEmpty(moduleRulesList)) {//当模块集合不为空时
            for (final ModuleRuleDO moduleRule : moduleRulesList) {
                boolean needAdded = false;
                final ModuleLayout moduleLayout = new ModuleLayout();
                // Scans every system module for each rule. If several share the rule's prototype
                // ID, the last one seen sets the module ID, so one rule produces at most one
                // ModuleLayout.
                for (final SystemModule systemModule : systemModulesMap.values()) {
                    if (systemModule.getComponentID() == moduleRule.getModulePrototypeId()) {//当组件ID与模块类型ID相等时
                        moduleLayout.setModuleID(systemModule.getCssSelectorName());
                        needAdded = true;
                    }
                }
                // Rules with no matching system module are dropped without any message, so a page
                // can end up with fewer modules than its required rules.
                if (needAdded) {//当模块ID设置成功时
                    moduleLayoutsList.add(moduleLayout);
                }
            }
        }
        return moduleLayoutsList;
    }

    /**
     * 创建站点中的页面
     * @param pageFile 页面文件
     * @param pageType 页面类型
     * @param siteTemplate 站点模板对象
     * @return 站点中的页面
     */
    protected com.taobao.tae.sdk.api.model.Page createPage(	final File pageFile,
    		final PageType pageType,
    		final SiteTemplate siteTemplate) {
    	// The page name comes from the message key "<pageType value>.page.name" and is reused as
    	// the JSON title and in the description.
    	final String pageName = getMessage(pageType.value().concat(".page.name"));
    	final int applySite = Integer.parseInt(siteTemplate.getApplySites());
    	final PageRuleDO pageRule = designRuleContainer.getPageRule(applySite, pageType.getID());
    	// Without a page rule for this site and page type, the method returns null before building
    	// the model or writing any file.
    	if (pageRule == null)return null;
    	final String pageFileName = pageFile.getName();
    	// This model object is only returned; adding it to the site's page list and writing
    	// site.xml is done by createPage(Page, Page).
    	final com.taobao.tae.sdk.api.model.Page page = new com.taobao.tae.sdk.api.model.Page();
    	page.setFile(pageFileName);
    	page.setName(pageName);
    	page.setType(pageType);
    	page.setThumbnail(siteTemplate.getThumbnail());
    	final String description = getMessage("add.page.desc", pageName);
    	page.setDescription(description);
    	page.setSiteTemplate(siteTemplate);

    	// 页面对象创建结束，下面准备页面文件并写入页面内容

    	final SiteLayout siteLayout = Configs.getSiteLayout(applySite);
    	final List<LayoutRuleDO> supportedLayouts = pageRule.getSupportLayouts();
    	final List<ModuleRuleDO> supportedModules = pageRule.getSupportModules();
    	// The required-module map cached on this thread by this call is what createDefaultLayout
    	// below receives, since it calls getRequiredModuleRulesMap with the same rules.
    	final List<com.taobao.tae.sdk.api.json.Layout> requiredLayoutsList = createRequiredLayoutsList(
    			supportedLayouts, supportedModules, siteLayout, applySite);
    	final List<com.taobao.tae.sdk.api.json.Layout> layoutsList;
    	// When the page rule requires no layout, a single S5M0 layout filled with the page's
    	// required modules is used instead, so the page is never written without layouts.
    	if (requiredLayoutsList.isEmpty()) {
    		layoutsList = Lists.newArrayListWithCapacity(1);
    		layoutsList.add(createDefaultLayout(supportedModules, siteLayout, applySite));
    	} else {
    		layoutsList = requiredLayoutsList;
    	}

    	final Page jsonPage = new Page();
    	jsonPage.setTitle(pageName);
    	jsonPage.getLayouts().addAll(layoutsList);
    	// The write result is not checked; the page model is returned even if the file could not
    	// be written.
    	newPage(jsonPage, pageFile);
    	// Drops the per-thread map so the next page build recomputes it from its own rules.
    	threadLocalContext.remove(requiredModuleRulesMapThreadLocalKey);
    	return page;
    }

    // 对必选模块进行排序
    private List<ModuleRuleDO> sortRequiredModules(final Collection<ModuleRuleDO> collection) {
        // Null or empty input gives an immutable empty list.
        if (null == collection || collection.isEmpty())
            return Collections.emptyList();
        final List<ModuleRuleDO> result = new ArrayList<>();
        // Pulls out rules in originOrder sequence first, then appends the rest in their original
        // order. For example, prototype IDs [16019, 200, 16005] become [16005, 16019, 200].
        // Several rules with the same listed ID keep their relative order.
        for (final int moduleId : originOrder)
            for (final ModuleRuleDO moduleRuleDO : collection)
                if (moduleId == moduleRuleDO.getModulePrototypeId())
                    result.add(moduleRuleDO);
        for (final ModuleRuleDO moduleRuleDO : collection)
            if (!originOrder.contains(moduleRuleDO.getModulePrototypeId()))
                result.add(moduleRuleDO);
        return result;
    }

    private com.taobao.tae.sdk.api.json.Layout createDefaultLayout(final Collection<ModuleRuleDO> moduleRules,
                                                                   final SiteLayout siteLayout,
                                                                   final int applySite) {
        // Default fallback layout uses the S5M0 type, with columns filled from the required module
        // rules grouped by width.
        final String layoutTypeName = LayoutType.S5M0.getName();
        // Usually returns the map already cached on this thread by the preceding
        // createRequiredLayoutsList call rather than rebuilding it.
        final Map<String, List<ModuleRuleDO>> requiredModuleRulesMap = getRequiredModuleRulesMap(
            moduleRules, siteLayout);
        return createLayout(layoutTypeName, requiredModuleRulesMap, siteLayout, applySite);
    }

    /**
     * 在站点中创建页面对象
     * @param jsonPage JSON页面对象
     * @param page 页面对象
     * @return 页面是否创建成功
     * @throws Exception 在站点中创建页面对象异常
     */
    public boolean createPage(final Page jsonPage, final com.taobao.tae.sdk.api.model.Page page) throws Exception {
        boolean success = false;
        final String pageFileName = page.getFile();
        final SiteTemplate siteTemplate = page.getSiteTemplate();
        // The page file and site.xml are both resolved in the template root taken from the model's
        // site template, so the model's file name is relative to that directory.
        final String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        final File siteDescriptor = new File(templateDirectoryAbsolutePath, "site.xml");
        final File pageFile = new File(templateDirectoryAbsolutePath, pageFileName);
        final String templateDirectoryName = siteTemplate.getDirName();

        // Stamps the JSON page with its template directory and file name before it is written.
        jsonPage.setTemplateDirectoryName(templateDirectoryName);
        jsonPage.setName(pageFileName);

        final List<com.taobao.tae.sdk.api.model.Page> pagesList = siteTemplate.getPages().getPage();
        // Removes any existing entry with the same file name, compared ignoring case, then appends
        // the new one. Re-creating a page replaces its entry and moves it to the end of the page
        // list.
        for (final Iterator<com.taobao.tae.sdk.api.model.Page> pageIterator = pagesList.iterator(); pageIterator
            .hasNext();) {
            final com.taobao.tae.sdk.api.model.Page sitePage = pageIterator.next();
            final String sitePageFileName = sitePage.getFile();
            if (pageFileName.equalsIgnoreCase(sitePageFileName)) {
                pageIterator.remove();
            }
        }
        pagesList.add(page);

        String message = null;
        // site.xml is rewritten only when the page file was written. The in-memory page list of
        // siteTemplate has already been changed either way.
        if (newPage(jsonPage, pageFile)) {
            TemplateUtil.writeSite(siteTemplate, siteDescriptor);

            message = defaultMessage.getMessage("page.create.success", pageFile);
            if (logger.isInfoEnabled()) {
                logger.info(message);
            }
            success = true;
        } else {
            message = defaultMessage.getMessage("page.create.failed", pageFile);
            if (logger.isErrorEnabled()) {
                logger.error(message);
            }
            success = false;
        }
        return success;
    }

    /**
     * 新建页面文件
     * @param page 页面对象
     * @param pageFile 页面文件
     * @return 是否成功
     */
    public boolean newPage(final com.taobao.tae.sdk.api.json.Page page, final File pageFile) {
        // Serializes the page with Jackson and writes it with commons-io, which creates missing
        // parent directories. FileUtils.write(File, CharSequence) uses the platform default
        // encoding, unlike the explicit SystemUtils.FILE_ENCODING used elsewhere in this class.
        final String pageContent = JacksonUtil.toJSON(page);
        try {
            FileUtils.write(pageFile, pageContent);
            return true;
        } catch (final Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
            return false;
        }
    }

    /**
     * 取得页面中的布局集合
     * @param pageFile 页面文件
     * @return 页面中的布局集合
     * @throws Exception 取得页面中的布局集合异常
     */
    @ReadOnly
    public List<Layout> getLayoutList(final File pageFile) throws Exception {
        // The lookup and put are not atomic, so two threads missing at once may each create a
        // ResourceFile for the same file. The second put replaces the first.
        ResourceFile<List<Layout>> resourceFile = layoutListCache.get(pageFile);
        if (resourceFile == null) {
            resourceFile = ResourceFile.newResourceFile(pageFile);
            layoutListCache.put(pageFile, resourceFile);
        }
        List<Layout> layoutList = resourceFile.getModel();
        // Re-parses when nothing is cached yet or the file changed on disk. The full parse also
        // goes through updatePageJsonFile, which may rewrite the file to remove unknown modules.
        if (layoutList == null || resourceFile.isModified()) {
        	// The template directory name is taken from the directory structure, and the page name
        	// from the file name, because getLayoutList(Page) reads both from the JSON page.
        	final File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
        	final String templateDirectoryName = templateDirectory.getName();
        	final Page page = PageUtil.parseJSONPage(pageFile);
        	final String pageFileName = pageFile.getName();
        	page.setName(pageFileName);
        	page.setTemplateDirectoryName(templateDirectoryName);
        	layoutList = getLayoutList(page);
        	// Stores the fresh list as the cache model for later calls on the same file.
        	resourceFile.update(layoutList);
        } else {
        	// 使用缓存的布局集合，重新加载模块参数数据
        	/*- layoutList will look like this:
        	 * +--- layout1
        	 * |    +--- main
        	 * |         +--- module1-1
        	 * |         +--- module1-2
        	 * |
        	 * +--- layout2
             * |    +--- sub
        	 * |         +--- module2-1
        	 * |         +--- module2-2
        	 * |
        	 * +--- layout3
        	 *      +--- sub
             *           +--- module3
        	 */
        	for (final Layout layout : layoutList) {
        		// On a cache hit the layout structure is reused, but module parameters are fetched
        		// again for each module instance and added to the cached Module objects, so
        		// parameter edits show up without re-parsing the page.
        		final String templateDirectoryName = layout.getTemplateDirectoryName();
        		for (final LayoutColumn layoutColumn : layout.getLayoutColumnsMap().values()) {
        			for (final Module module : layoutColumn.getModulesList()) {
        				final String moduleID = module.getModuleID();
        				final Integer moduleInstanceID = module.getId();
        				final List<ModuleParameter> moduleParametersList = moduleParameterManager.getModuleParametersList(templateDirectoryName, moduleID, moduleInstanceID);
						for (final ModuleParameter moduleParameter : moduleParametersList) {
							module.addModuleParameter(moduleParameter);
						}
        			}
        		}
        	}
        }
    	return layoutList;
    }

    /**
     * 取得页面集合中包含的系统模块集合
     * @param siteTemplate 站点模板对象
     * @param pageFiles 页面文件数组
     * @return 页面集合中包含的系统模块集合
     */
    public List<SystemModule> getSystemModulesList(final SiteTemplate siteTemplate, final File... pageFiles) {
    	// Only system module IDs are collected; each is resolved through moduleManager. The list
    	// follows HashSet iteration order, not the order on the pages.
    	final Set<String> moduleIDsSet = getModuleIDsSet(ModuleType.SYSTEM, pageFiles);
    	final List<SystemModule> systemModulesList = Lists.newArrayListWithExpectedSize(moduleIDsSet.size());
    	for (final String moduleID : moduleIDsSet) {
    		final SystemModule systemModule = moduleManager.getSystemModule(siteTemplate, moduleID);
    		systemModulesList.add(systemModule);
    	}
    	return systemModulesList;
    }

    /**
     * 取得页面集合中模块的组合CSS资源URL
     * @param templateDirectory 模板目录
     * @param themeName 皮肤主题名称
     * @param pageFiles 页面文件数组
     * @return 页面集合中模块的组合CSS资源URL
     */
    @Nullable
    public String getModuleCombinedCssResourcesURL(final File templateDirectory, final String themeName, final File... pageFiles) {
    	// Uses the untyped overload, which delegates to ModuleUtil, so the ID set is not limited
    	// to system or local modules.
    	final Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
    	final String templateDirectoryName = templateDirectory.getName();
    	return moduleRenderManager.getCombinedModuleCssResourcesURL(templateDirectoryName, themeName, moduleIDsSet);
    }

    /**
     * 取得页面集合中模块的组合Less资源URL
     * @param templateDirectory 模板目录
     * @param themeName 皮肤主题名称
     * @param pageFiles 页面文件数组
     * @return 页面集合中模块的组合Less资源URL
     */
    public String getModuleCombinedLessResourcesURL(final File templateDirectory, final String themeName, final File... pageFiles) {
    	// Same ID collection as the CSS variant, passed to the Less combiner.
    	final Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
    	final String templateDirectoryName = templateDirectory.getName();
    	return moduleRenderManager.getCombinedModuleLessResourcesURL(templateDirectoryName, themeName, moduleIDsSet);
    }

    /**
     * 取得页面集合中本地模块JS合并输出的URL
     * @param pageFiles 页面文件数组
     * @return 页面集合中本地模块JS合并输出的URL
     */
    public String getLocalModulesCombinedSecureJsURL(final File templateDirectory, final File... pageFiles) {
    	// Collects IDs with the untyped overload and asks for the combined JS of local modules;
    	// the true flag selects the secure variant named by this method.
    	final Set<String> moduleIDsSet = getModuleIDsSet(pageFiles);
    	return moduleRenderManager.getLocalModulesCombinedJsURL(templateDirectory, moduleIDsSet, true);
    }

    /**
     * 取得页面集合中本地模块模板对象集合
     * @param pageFiles 页面文件数组
     * @return 页面集合中本地模块模板对象集合
     */
    public List<ModuleTemplate> getLocalModuleTemplatesList(final File templateDirectory, final File... pageFiles)
            throws IOException, JAXBException {
    	// Only local module IDs are collected here; system modules have no descriptor under the
    	// template's modules directory.
    	final Set<String> moduleIDsSet = getModuleIDsSet(ModuleType.LOCAL, pageFiles);
    	if (moduleIDsSet.isEmpty())return Collections.emptyList();
    	return getModuleTemplatesList(templateDirectory, moduleIDsSet);
    }

    protected List<ModuleTemplate> getModuleTemplatesList(final File templateDirectory, final Set<String> moduleIDsSet)
            throws IOException, JAXBException {
        // Guard for direct callers; returns an immutable empty list for null or empty sets.
        if (CollectionUtils.isEmpty(moduleIDsSet)) {
            return Collections.emptyList();
        }

        final List<ModuleTemplate> moduleTemplatesList = Lists.newArrayListWithCapacity(moduleIDsSet.size());
        // Each descriptor is read from <templateDirectory>/modules/<moduleID>/module.xml. A
        // missing or malformed descriptor makes TemplateUtil.parseModule throw, and that exception
        // ends the whole call.
        final File modulesDirectory = new File(templateDirectory, "modules");
        for (final String moduleID : moduleIDsSet) {
            final File moduleDirectory = new File(modulesDirectory, moduleID);
            final File moduleDescriptor = new File(moduleDirectory, "module.xml");
            final ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
            moduleTemplatesList.add(moduleTemplate);
        }
        return moduleTemplatesList;
    }

    /**
     * 取得页面中的模块ID集合
     * @param pageFiles 页面文件数组
     * @return 页面中的模块ID集合
	 */
    @Nonnull
    public Set<String> getModuleIDsSet(final File... pageFiles) {
    	// Delegates to ModuleUtil without any type filter.
    	return ModuleUtil.getModuleIDsSet(pageFiles);
    }

    /**
     * 取得页面中的模块ID集合
     * @param moduleType 模块类型（系统模块或本地模块）
     * @param pageFiles 页面文件数组
     * @return 页面中的模块ID集合
	 */
    @Nonnull
    public Set<String> getModuleIDsSet(final ModuleType moduleType, final File... pageFiles) {
    	// A null array gives an immutable empty set. An empty array gives an empty mutable set
    	// from the loop below.
    	if (pageFiles == null) {
    		return Collections.emptySet();
    	}
    	final Set<String> moduleIDsSet = Sets.newHashSet();
    	// Every file is parsed fresh from disk without layoutListCache. IDs repeated across pages
    	// or columns collapse in the set.
    	for (final File pageFile : pageFiles) {
    		final Page page = PageUtil.parseJSONPage(pageFile);
    		for (final com.taobao.tae.sdk.api.json.Layout layout : page.getLayouts()) {
    			for (final List<ModuleLayout> moduleLayouts : layout.getModules().values()) {
    				for (final ModuleLayout moduleLayout : moduleLayouts) {
    					final String moduleID = moduleLayout.getModuleID();
						// Only SYSTEM and LOCAL filters match anything; any other moduleType,
						// including null, leaves the set empty.
						if (ModuleType.SYSTEM.equals(moduleType) && ModuleUtil.isSystemModule(moduleID)) {
    						moduleIDsSet.add(moduleID);
    					} else if (ModuleType.LOCAL.equals(moduleType) && ModuleUtil.isLocalModule(moduleID)) {
    						moduleIDsSet.add(moduleID);
    					}
    				}
    			}
    		}
    	}
    	return moduleIDsSet;
    }

    /**
     * 取得页面中的布局集合
     * @param page 页面对象
     * @return 页面中的布局集合
     * @throws Exception 取得页面中的布局集合异常
     */
    public List<Layout> getLayoutList(Page page) throws Exception {
    	// The page is first checked against the modules that exist on disk, so the layouts below
    	// are built from the pruned page, which may have been rewritten.
    	page = updatePageJsonFile(page);
        final List<Layout> layoutsList = Lists.newLinkedList();
        final String pageFileName = page.getName();
        final String templateDirectoryName = page.getTemplateDirectoryName();
        // Zero-based position of each layout in the file, handed to createLayoutIfRequired as the
        // layout's order.
        int layoutOrder = 0;
        for (final com.taobao.tae.sdk.api.json.Layout jsonLayout : page.getLayouts()) {
            final Layout layout = layoutManager.createLayoutIfRequired(jsonLayout,
                templateDirectoryName, pageFileName, layoutOrder);
            layoutsList.add(layout);
            layoutOrder++;
        }
        // Read-only view; callers such as getLayoutList(File) cache this list, so it must not be
        // changed in place.
        return Collections.unmodifiableList(layoutsList);
    }

    private Page updatePageJsonFile(Page page){
        final String templateDirectoryName = page.getTemplateDirectoryName();
        // The page file is resolved under htdocsDirectory, so the page's template directory name
        // must match a directory there.
        final File templateDirectory = new File(htdocsDirectory, templateDirectoryName);
        final File jsonPageFile = new File(templateDirectory, page.getName());
        String jsonPageContent = null;
        try {
        	// Reading the file first makes a missing or unreadable page file fail here as a
        	// RuntimeException, before any module lookups.
        	jsonPageContent = FileUtils.readFileToString(jsonPageFile, SystemUtils.FILE_ENCODING);
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
        // Known module IDs are the names of the template's module directories plus the module
        // template keys of every app found by appManager.
        final List<File> moduleFiles = FileSystemUtil.findModularDirectoriesList(templateDirectory);
        final List<String> moduleIDs = new ArrayList<String>();
        for (final File moduleFile : moduleFiles) {
        	moduleIDs.add(moduleFile.getName());
        }

        final List<YamlConfigFileLocator> allYamlConfigFileLocatorList = appManager.getAllYamlConfigFileLocatorList();
        for (final YamlConfigFileLocator yamlConfigFileLocator : allYamlConfigFileLocatorList) {
        	final String appName = yamlConfigFileLocator.getAppDirectory().getName();
        	final Map<String, ModuleTemplate> moduleTemplatesMap = appManager.getAppModuleTemplatesMap(appName);
        	moduleIDs.addAll(moduleTemplatesMap.keySet());
        }

        boolean isUpdateJsonPageFile = false;
        final List<com.taobao.tae.sdk.api.json.Layout> layoutList = page.getLayouts();
        for (final com.taobao.tae.sdk.api.json.Layout layout : layoutList) {
            for (final List<com.taobao.tae.sdk.api.json.ModuleLayout> moduleLayoutList : layout.getModules().values()) {
                // Removes, while iterating, each module entry whose ID is unknown. For example, a
                // column with [a, b] where only a exists keeps [a], and the file is marked for
                // rewrite.
                for (final Iterator<com.taobao.tae.sdk.api.json.ModuleLayout> iterator = moduleLayoutList.iterator(); iterator.hasNext();) {
                    final String moduleID = iterator.next().getModuleID();
                    if(!moduleIDs.contains(moduleID)) {
                    	isUpdateJsonPageFile = true;
                    	iterator.remove();
                    }
                }
            }
        }
        if(isUpdateJsonPageFile) {
        	String pageJsonContent = JacksonUtil.toJSON(page);
        	try {
				// Rewrites the file with the system file encoding, then re-parses it so the
				// returned page matches exactly what is on disk.
				FileUtils.write(jsonPageFile, pageJsonContent, SystemUtils.FILE_ENCODING);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
        	page = PageUtil.parseJSONPage(jsonPageFile);
        }
        return page;
    }

    /**
     * 创建页面中的布局集合
     * @param page 页面对象
     * @return 页面中的布局集合
     * @throws Exception 创建页面中的布局集合异常
     */
    public List<Layout> createLayouts(final Page page) throws Exception {
        // Same conversion as getLayoutList(Page) but without updatePageJsonFile, so module IDs are
        // used exactly as the page holds them and the file is not rewritten.
        final List<Layout> layoutsList = Lists.newLinkedList();
        final String pageFileName = page.getName();
        final String templateDirectoryName = page.getTemplateDirectoryName();
        int layoutOrder = 0;
        for (final com.taobao.tae.sdk.api.json.Layout jsonLayout : page.getLayouts()) {
            final Layout layout = layoutManager.createLayoutIfRequired(jsonLayout,
                templateDirectoryName, pageFileName, layoutOrder);
            layoutsList.add(layout);
            layoutOrder++;
        }
        return Collections.unmodifiableList(layoutsList);
    }

    /**
     * 从站点中删除页面对象
     * @param pageFile 页面文件
     * @return 删除是否成功
     * @throws Exception 从站点中删除页面对象异常
     */
    public boolean removePage(final File pageFile) throws Exception {
        boolean success = false;

        // Layouts are loaded before the file is deleted, because getLayoutList needs the file to
        // parse.
        final List<Layout> layoutsList = getLayoutList(pageFile);
        
        final File tempDirectory = pageFile.getParentFile();
        // The backup goes to a pages_backup directory next to the page file. The copy is made
        // before deletion, so a deleted page can be restored from it.
        final String fileDirectoryPath = tempDirectory.getAbsolutePath() + File.separator + "pages_backup" + File.separator ;
        final File pagesBackupDirectory = new File(fileDirectoryPath);

        if(!pagesBackupDirectory.exists()){
        	pagesBackupDirectory.mkdirs();
        }
        FileUtils.copyFileToDirectory(pageFile, pagesBackupDirectory);
        // If the file cannot be deleted, the method returns false after the backup copy. Layout
        // records and site.xml are left untouched.
        if (!pageFile.delete()) {
            return success;
        }

        // Database records are removed only after the file is gone.
        for (final Layout layout : layoutsList) {
            layoutManager.removeLayout(layout);
        }

        // 页面删除成功后，从 site.xml 站点配置文件中删除页面信息
        final File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
        final File siteDescriptor = new File(templateDirectory, "site.xml");
        final SiteTemplate siteTemplate = TemplateUtil.parseSite(siteDescriptor);
        // Entries are matched with File.equals on templateDirectory plus the entry's file name.
        // That compares path strings, so pageFile must be spelled the same way as this resolved
        // path to be removed from site.xml.
        for (Iterator<com.taobao.tae.sdk.api.model.Page> iterator = siteTemplate.getPages().getPage().iterator(); iterator.hasNext();) {
        	final com.taobao.tae.sdk.api.model.Page page = iterator.next();
        	final File sitePageFile = new File(templateDirectory, page.getFile());
        	if (sitePageFile.equals(pageFile)) {
        		iterator.remove();
        	}
        }
        TemplateUtil.writeSite(siteTemplate, siteDescriptor);

        success = true;
        return success;
    }

    /**
     * 取得页面布局信息对象
     * @param pageFile 页面文件
     * @return 页面布局信息对象
     * @throws Exception 取得页面布局信息对象异常
     */
    public PageLayoutData getPageLayoutData(final File pageFile) throws Exception {
        final PageLayoutData pageLayoutData = new PageLayoutData();
        final File templateDirectory = FileSystemUtil.findTemplateDirectory(pageFile);
        final String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        // Header and footer files are located from the template root of the given page, so all
        // three lists come from the same template.
        final File headerPageFile = FileSystemUtil.getHeaderPageFile(templateDirectoryAbsolutePath);
        final File footerPageFile = FileSystemUtil.getFooterPageFile(templateDirectoryAbsolutePath);

        // Each of the three files goes through the cached getLayoutList, so unchanged files are
        // not parsed again.
        final List<Layout> headerPageLayouts = getLayoutList(headerPageFile);
        final List<Layout> bodyPageLayouts = getLayoutList(pageFile);
        final List<Layout> footerPageLayouts = getLayoutList(footerPageFile);

        final List<LayoutData> headerLayoutDataList = Lists.newLinkedList();
        for (final Layout layout : headerPageLayouts) {
            final LayoutData layoutData = toLayoutData(layout);
            headerLayoutDataList.add(layoutData);
        }

        final List<LayoutData> bodyLayoutDataList = Lists.newLinkedList();
        for (final Layout layout : bodyPageLayouts) {
            final LayoutData layoutData = toLayoutData(layout);
            bodyLayoutDataList.add(layoutData);
        }

        final List<LayoutData> footerLayoutDataList = Lists.newLinkedList();
        for (final Layout layout : footerPageLayouts) {
            final LayoutData layoutData = toLayoutData(layout);
            footerLayoutDataList.add(layoutData);
        }

        pageLayoutData.setHeaderLayoutDataList(headerLayoutDataList);
        pageLayoutData.setBodyLayoutDataList(bodyLayoutDataList);
        pageLayoutData.setFooterLayoutDataList(footerLayoutDataList);
        return pageLayoutData;
    }

    private LayoutData toLayoutData(final Layout layout) throws Exception {
        final LayoutData layoutData = new LayoutData();
        final Integer id = layout.getId();
        final Integer prototypeID = layout.getPrototypeID();
        layoutData.setLayoutID(id);
        layoutData.setLayoutPrototypeID(prototypeID);
        // The type name is derived from the layout's prototype ID through LayoutType, not from the
        // layout's stored name.
        final LayoutType layoutType = LayoutType.getLayoutType(prototypeID);
        final String layoutTypeName = layoutType.getName();
        layoutData.setType(layoutTypeName);

        final Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();
        for (final Entry<String, LayoutColumn> layoutColumnEntry : layoutColumnsMap.entrySet()) {
            final String layoutColumnName = layoutColumnEntry.getKey();
            final LayoutColumn layoutColumn = layoutColumnEntry.getValue();
            // Only columns named main, sub and extra are copied; a column with any other name is
            // left out of the returned data.
            if ("main".equals(layoutColumnName)) {
                layoutData.setMainLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
            } else if ("sub".equals(layoutColumnName)) {
                layoutData.setSubLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
            } else if ("extra".equals(layoutColumnName)) {
                layoutData.setExtraLayoutModulesList(toModuleLayoutAreasList(layoutColumn));
            }
        }
        return layoutData;
    }

    private List<ModuleLayoutArea> toModuleLayoutAreasList(final LayoutColumn layoutColumn)
                                                                                           throws Exception {
        final List<ModuleLayoutArea> moduleLayoutAreasList = Lists.newLinkedList();

        for (final Module module : layoutColumn.getModulesList()) {// 处理布局中的模块序列
            final ModuleLayoutArea moduleLayoutArea = new ModuleLayoutArea();

            final Integer moduleInstanceID = module.getId();
            final Integer modulePrototypeID = module.getPrototypeID();
            final String moduleName = module.getName();
            final String moduleID = module.getModuleID();
            // The module's template directory decides whether it is reported as a JavaScript
            // module. The system flag is derived from the module ID alone.
            final ModuleTemplate moduleTemplate = module.getModuleTemplate();
            final File moduleDirectory = new File(moduleTemplate.getModuleDirectoryAbsolutePath());
            final boolean isJavaScriptedModule = FileSystemUtil.isJavaScriptedModule(moduleDirectory);
            final boolean isSystemModule = ModuleUtil.isSystemModule(moduleID);

            moduleLayoutArea.setModuleInstanceID(moduleInstanceID);
            moduleLayoutArea.setModulePrototypeID(modulePrototypeID);
            moduleLayoutArea.setModuleName(moduleName);
            moduleLayoutArea.setModuleID(moduleID);
            moduleLayoutArea.setSystemModule(isSystemModule);
            moduleLayoutArea.setJavaScriptedModule(isJavaScriptedModule);
            moduleLayoutAreasList.add(moduleLayoutArea);
        }
        return moduleLayoutAreasList;
    }

    /**
     * 更新页面布局信息对象
     * @param templateDirectoryName 模板目录名称
     * @param pageFileName 页面文件名称
     * @param pageLayoutData 页面布局信息对象
     * @throws Exception 更新页面布局信息对象异常
     */
    public void updatePageLayoutData(	final String templateDirectoryName,
    		final String pageFileName,
    		final PageLayoutData pageLayoutData) throws Exception {
    	// Resolves the template root, the site model and this page's entry in site.xml; the page
    	// entry supplies the page type ID used for body validation.
    	final File templateDirectory = getRootDirectory(templateDirectoryName);
    	final SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
    	final com.taobao.tae.sdk.api.model.Page page = siteTemplate.getPageTemplate(pageFileName);

    	final List<LayoutData> headerLayoutDataList = pageLayoutData.getHeaderLayoutDataList();
    	final List<LayoutData> bodyLayoutDataList = pageLayoutData.getBodyLayoutDataList();
    	final List<LayoutData> footerLayoutDataList = pageLayoutData.getFooterLayoutDataList();

    	// Each section is converted to a JSON page only for validation. Layout data without a
    	// known prototype is dropped in conversion.
    	final Page headerJsonPage = convertPage(headerLayoutDataList);
    	final Page bodyJsonPage = convertPage(bodyLayoutDataList);
    	final Page footerJsonPage = convertPage(footerLayoutDataList);

    	final Map<String, Object> context = Maps.newHashMap();
    	final ValidationResults<String> results = Validators.newValidationResults();
    	// The site ID is read from the site template. When it is not positive, header, body and
    	// footer rules are skipped and only what getApplySite added to results counts.
    	final int applySite = pageRuleValidator.getApplySite(siteTemplate, context, results);
    	if (applySite > 0) {
    		headerRuleValidator.setApplySite(applySite, context);
    		results.add(headerRuleValidator.validate(headerJsonPage, context));
            pageRuleValidator.setApplySiteAndPageTypeID(applySite, page.getType().getID(), context);
            results.add(pageRuleValidator.validate(bodyJsonPage, context));
            footerRuleValidator.setApplySite(applySite, context);
            results.add(footerRuleValidator.validate(footerJsonPage, context));
        }
        // All errors from the three sections are joined with "<br />". Any error aborts the update
        // before anything in the database or on disk changes.
        final String errorMessage = ValidatorUtil.getErrorMessage(results, "<br />");
        results.clear();
        if (org.apache.commons.lang.StringUtils.isNotBlank(errorMessage)) {
            throw new Exception(errorMessage);
        }

        // Header, body and footer data are merged so a layout or module whose ID appears in any
        // section counts as kept when cleaning each file's old records.
        final List<LayoutData> allLayoutDataList = Lists.newArrayList(headerLayoutDataList);
        allLayoutDataList.addAll(bodyLayoutDataList);
        allLayoutDataList.addAll(footerLayoutDataList);

        // Unused records are removed before saving, so updateLayoutDataList only creates or
        // updates what the new data names.
        removeUnusedData(templateDirectoryName, "header.json", allLayoutDataList);
        removeUnusedData(templateDirectoryName, pageFileName, allLayoutDataList);
        removeUnusedData(templateDirectoryName, "footer.json", allLayoutDataList);

        final File headerPageFile = getHeaderPageFile(templateDirectoryName);
        final File bodyPageFile = new File(templateDirectory, pageFileName);
        final File footerPageFile = getFooterPageFile(templateDirectoryName);

        // Each file is rewritten from its own section's data, giving layouts their new positions
        // and saving modules into their columns.
        updateLayoutDataList(headerPageFile, headerLayoutDataList);
        updateLayoutDataList(bodyPageFile, bodyLayoutDataList);
        updateLayoutDataList(footerPageFile, footerLayoutDataList);
    }

    private Page convertPage(final List<LayoutData> layoutDataList) {
        final Page page = new Page();
        final List<com.taobao.tae.sdk.api.json.Layout> layoutsList = page.getLayouts();
        for (final LayoutData layoutData : layoutDataList) {// 处理布局序列
            final com.taobao.tae.sdk.api.json.Layout layout = new com.taobao.tae.sdk.api.json.Layout();
            // The layout type, and with it the column names, comes from the prototype ID in the
            // data.
            final Integer layoutTypeValue = layoutData.getLayoutPrototypeID();
            final LayoutType layoutType = LayoutType.getLayoutType(layoutTypeValue);
            final String layoutTypeName = layoutType.getName();
            layout.setType(layoutTypeName);
            final Map<String, List<ModuleLayoutArea>> layoutModulesMap = layoutData.getLayoutModulesMap();
            // Only columns defined by the layout type are read. A column missing from the data is
            // left out, and an empty one is kept as an empty list so validation still sees it.
            for (final String columnName : layoutType.getColumnNamesList()) {// 处理布局列序列
                final List<ModuleLayoutArea> moduleLayoutAreaList = layoutModulesMap.get(columnName);

                if (moduleLayoutAreaList == null) {
                    continue;
                } else if (moduleLayoutAreaList.isEmpty()) {
                    layout.getModules().put(columnName, Lists.<ModuleLayout> newArrayList());
                    continue;
                }

                for (final ModuleLayoutArea moduleLayoutArea : moduleLayoutAreaList) {// 处理布局模块序列
                    final Integer modulePrototypeID = moduleLayoutArea.getModulePrototypeID();
                    // Entries with no prototype ID, or one unknown to moduleManager, are dropped
                    // from the validated page.
                    if (modulePrototypeID != null) {
                        final Module module = moduleManager.getPrototypeModule(modulePrototypeID);
                        if (module != null) {
                            final ModuleLayout moduleLayout = new ModuleLayout();
                            final String moduleID = module.getModuleID();
                            moduleLayout.setModuleID(moduleID);
                            layout.addModuleLayout(columnName, moduleLayout);
                        }
                    }
                }
            }
            layoutsList.add(layout);
        }
        return page;
    }

    private void removeUnusedData(	final String templateDirectoryName,
    		final String pageFileName,
    		final List<LayoutData> allLayoutDataList) throws Exception {
    	// Existing layouts of this one page file; with none there is nothing to remove.
    	final Map<Integer, Layout> existedLayoutsMap = layoutManager.getLayoutsMap(
        		templateDirectoryName, pageFileName);
    	if (existedLayoutsMap.isEmpty())return;

    	// What data has existed in db
    	final Map<Integer, Module> existedModulesMap = Maps.newHashMap();
    	// Module instances currently stored in the database for each existing layout, keyed by
    	// instance ID.
    	for (final Integer layoutID : existedLayoutsMap.keySet()) {
    		final List<Module> modulesList = moduleDAO.getModulesListByLayoutID(layoutID);
    		for (final Module module : modulesList) {
    			final Integer moduleID = module.getId();
    			existedModulesMap.put(moduleID, module);
    		}
    	}

    	// What data of new is comming
    	final Set<Integer> newModuleInstanceIDsSet = Sets.newHashSet();
    	final Set<Integer> newLayoutIDsSet = Sets.newHashSet();
    	for (final LayoutData layoutData : allLayoutDataList) {
    		final Integer layoutID = layoutData.getLayoutID();

    		// IDs greater than zero refer to stored records; null or zero marks new layouts and
    		// modules, which are never candidates for removal.
    		if (layoutID != null && layoutID.intValue() > 0) {
    			newLayoutIDsSet.add(layoutID);// existing
    		}
    		final List<ModuleLayoutArea> mainLayoutModulesList = layoutData.getMainLayoutModulesList();
    		final List<ModuleLayoutArea> subLayoutModulesList = layoutData.getSubLayoutModulesList();
    		final List<ModuleLayoutArea> extraLayoutModulesList = layoutData.getExtraLayoutModulesList();
    		final List<ModuleLayoutArea> allLayoutModulesList = Lists.newArrayList();

    		// Modules from all three columns are pooled, since only the instance IDs matter for
    		// deciding what to keep.
    		if (CollectionUtils.isNotEmpty(mainLayoutModulesList)) {
    			allLayoutModulesList.addAll(mainLayoutModulesList);
    		}
    		if (CollectionUtils.isNotEmpty(subLayoutModulesList)) {
    			allLayoutModulesList.addAll(subLayoutModulesList);
    		}
    		if (CollectionUtils.isNotEmpty(extraLayoutModulesList)) {
    			allLayoutModulesList.addAll(extraLayoutModulesList);
    		}
    		for (final ModuleLayoutArea moduleLayoutArea : allLayoutModulesList) {
    			final Integer moduleInstanceID = moduleLayoutArea.getModuleInstanceID();
    			if (moduleInstanceID != null && moduleInstanceID.intValue() > 0) {
    				newModuleInstanceIDsSet.add(moduleInstanceID);// existing
    			}
    		}
    	}
    	// Now, what data has been changed on existing

    	// The removed modules
    	for (final Entry<Integer, Module> existedModuleEntry : existedModulesMap.entrySet()) {
    		final Integer existedModuleInstanceID = existedModuleEntry.getKey();
    		// A stored module whose instance ID appears nowhere in the new data, across all three
    		// sections, is removed through moduleManager.
    		if (!newModuleInstanceIDsSet.contains(existedModuleInstanceID)) {
    			// This `existedModuleInstanceID` is no longer in the new data and we need remove it
				final Module removedModule = existedModuleEntry.getValue();
    			moduleManager.remove(removedModule);
    			if (logger.isInfoEnabled()) {
    				final String message = defaultMessage.getMessage("removed.module.on.update", removedModule.getId(), removedModule.getName());
    				logger.info(message);
    			}
    		}
    	}

    	// The removed layouts
    	for (final Entry<Integer, Layout> entry : existedLayoutsMap.entrySet()) {
    		final Integer exitedLayoutID = entry.getKey();
    		// A stored layout whose ID is absent from the new data is deleted together with its
    		// layout columns.
    		if (!newLayoutIDsSet.contains(exitedLayoutID)) {
    			// This `existedLayoutID` is no longer in the new data and we need remove leftover
				final Layout existedLayout = entry.getValue();
    			layoutDAO.delete(existedLayout);
    			final Integer existedLayoutID = existedLayout.getId();
    			layoutColumnDAO.removeLayoutColumnsList(existedLayoutID);
    			if (logger.isInfoEnabled()) {
    				final String message = defaultMessage.getMessage("removed.layout.on.update", existedLayoutID, existedLayout.getName());
    				logger.info(message);
    			}
    		}
    	}
    }

	public void updateLayoutDataList(final File pageFile, final List<LayoutData> layoutDataList) throws Exception {
		final String pageFileName = pageFile.getName();
		final File templateDirectory = pageFile.getParentFile();
		final String templateDirectoryName = templateDirectory.getName();
		final Page newJsonPage = new Page();
		final List<com.taobao.tae.sdk.api.json.Layout> newJsonLayoutsList = newJsonPage.getLayouts();
		// The list index becomes the layout order, so layouts are renumbered 0, 1, 2 in the order
		// given by the data.
		for (int i = 0; i < layoutDataList.size(); i++) {// 处理布局序列
			final com.taobao.tae.sdk.api.json.Layout newJsonLayout = new com.taobao.tae.sdk.api.json.Layout();
			final LayoutData layoutData = layoutDataList.get(i);
			Integer layoutID = layoutData.getLayoutID();
			final Integer layoutPrototypeID = layoutData.getLayoutPrototypeID();
			final LayoutType layoutType = LayoutType.getLayoutType(layoutPrototypeID);
			final String layoutName = layoutType.getName();
			newJsonLayout.setType(layoutName);

			final Layout layout;
			// Null or zero ID means a layout not yet stored. It is saved first so it gets an ID
			// and columns before modules are attached to them.
			if (layoutID == null || layoutID.intValue() == 0) {
				// this layout has not been saved in database
				final Layout newLayout = new Layout();
				newLayout.setName(layoutName);
				newLayout.setOrder(i);
				newLayout.setPageFileName(pageFileName);
				newLayout.setTemplateDirectoryName(templateDirectoryName);
				newLayout.setPrototypeID(layoutPrototypeID);
				layoutManager.saveLayout(newLayout);
				layoutID = newLayout.getId();
				layout = newLayout;
			} else {
				// this layout has been saved in database
				final Layout exitedLayout = layoutManager.getLayout(layoutData);
				exitedLayout.setName(layoutName);
				exitedLayout.setOrder(i);
				exitedLayout.setPageFileName(pageFileName);
				exitedLayout.setTemplateDirectoryName(templateDirectoryName);
				exitedLayout.setPrototypeID(layoutPrototypeID);
				layoutManager.updateLayout(exitedLayout);
				layout = exitedLayout;
			}

			final List<String> columnNamesList = layoutType.getColumnNamesList();
			final int columnSize = columnNamesList.size();

			final Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();
			// A column count that differs from the type's count is only logged; processing
			// continues with the columns that exist.
			if (columnSize != layoutColumnsMap.size()) {
				if (logger.isErrorEnabled()) {
					final String message = defaultMessage.getMessage("layout.column.number.cant.match", layoutID, layoutName, layoutColumnsMap.size(), columnSize, layoutColumnsMap.keySet());
					logger.error(message);
				}
			}

			// 按列数依次处理 extra、sub、main 列（逐级贯穿）
			switch (columnSize) {
			// The cases fall through on purpose. A three-column layout handles extra, then sub,
			// then main; a two-column layout handles sub then main. Other counts write no columns,
			// so the layout is saved with no modules.
			case 3:
				final List<ModuleLayoutArea> extraLayoutModulesList = layoutData.getExtraLayoutModulesList();
				final String extraColumnName = columnNamesList.get(2);
				final LayoutColumn extraColumn = layoutColumnsMap.get(extraColumnName);
				final Integer extraColumnID = extraColumn.getId();
				updateModulesList(templateDirectory, extraColumnID, extraLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, extraColumnName, extraLayoutModulesList);
			case 2:
				final List<ModuleLayoutArea> subLayoutModulesList = layoutData.getSubLayoutModulesList();
				final String subColumnName = columnNamesList.get(1);
				final LayoutColumn subColumn = layoutColumnsMap.get(subColumnName);
				final Integer subColumnID = subColumn.getId();
				updateModulesList(templateDirectory, subColumnID, subLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, subColumnName, subLayoutModulesList);
			case 1:
				final List<ModuleLayoutArea> mainLayoutModulesList = layoutData.getMainLayoutModulesList();
				final String mainColumnName = columnNamesList.get(0);
				final LayoutColumn mainColumn = layoutColumnsMap.get(mainColumnName);
				final Integer mainColumnID = mainColumn.getId();
				updateModulesList(templateDirectory, mainColumnID, mainLayoutModulesList);
				updateModuleLayoutsList(newJsonLayout, mainColumnName, mainLayoutModulesList);
			}
			// The JSON layout is added whether or not its columns were filled, so the file lists
			// one layout per data entry.
			newJsonLayoutsList.add(newJsonLayout);
		}
		// The rebuilt page replaces the whole file using the system file encoding.
		final String pageJsonContent = JacksonUtil.toJSON(newJsonPage);
		FileUtils.write(pageFile, pageJsonContent, SystemUtils.FILE_ENCODING);
	}

	private void updateModuleLayoutsList(final com.taobao.tae.sdk.api.json.Layout layout, final String layoutColumnName, final List<ModuleLayoutArea> layoutModulesList) {
		// An empty or null column still gets an entry, with a null module handed to
		// addModuleLayout, instead of being skipped.
		if (CollectionUtils.isEmpty(layoutModulesList)) {
			layout.addModuleLayout(layoutColumnName, null);
			return;
		}
		for (final ModuleLayoutArea moduleLayoutArea : layoutModulesList) {
			final Integer modulePrototypeID = moduleLayoutArea.getModulePrototypeID();
			// The stored module ID comes from the prototype module, so the file holds prototype
			// IDs and not instance data.
			final Module prototypeModule = moduleManager.getPrototypeModule(modulePrototypeID);
			final String moduleID = prototypeModule.getModuleID();
			final ModuleLayout moduleLayout = new ModuleLayout();
			moduleLayout.setModuleID(moduleID);
			layout.addModuleLayout(layoutColumnName, moduleLayout);
		}
	}

	protected void updateModulesList(final File templateDirectory, final Integer layoutColumnID, final List<ModuleLayoutArea> modulesList) throws Exception {
		// Null or empty lists change nothing; those modules were already handled by
		// removeUnusedData.
		if (CollectionUtils.isEmpty(modulesList)) {
			return;
		}
		final Set<String> moduleIDs = Sets.newHashSet();
		int moduleOrder = 0;
		for (final ModuleLayoutArea module : modulesList) {// 处理布局模块序列
			// Positions are assigned from zero in list order before saving, so each module's order
			// matches its place in the column.
			module.setModuleOrder(moduleOrder);
			moduleManager.createOrUpdateModule(layoutColumnID, module);
			moduleOrder++;
			final String moduleID = module.getModuleID();
			moduleIDs.add(moduleID);
		}
		// Directories are made once per distinct module ID, after all modules of the column are
		// saved.
		for (final String moduleID : moduleIDs) {
			// 模块ID包含 "-_-" 时不创建模块目录
			if (org.apache.commons.lang.StringUtils.isNotBlank(moduleID) && !moduleID.contains("-_-")) {
	            moduleManager.makeModuleDirectory(templateDirectory, moduleID);
			}
		}
	}

	/**
	 * 从 site.xml 取得首页（不依赖于目录、文件名）
	 * @param siteTemplate 站点模板
	 * @return 首页
	 */
	public com.taobao.tae.sdk.api.model.Page getIndexPage(final SiteTemplate siteTemplate) {
		final Pages pages = siteTemplate.getPages();
		final List<com.taobao.tae.sdk.api.model.Page> pagesList = pages.getPage();
		for (final com.taobao.tae.sdk.api.model.Page page : pagesList) {
			// Returns the first page of type INDEX in site.xml order; the file name plays no part.
			if (PageType.INDEX.equals(page.getType())) {
				return page;
			}
		}
		// A site with no INDEX page makes this throw NullPointerException rather than return null.
		throw new NullPointerException();
	}
}
