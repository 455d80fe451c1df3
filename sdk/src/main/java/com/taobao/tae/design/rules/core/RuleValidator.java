/*
 * Checks a page's decoration against configured rules for its header ("hd"), body ("bd") and
 * footer ("ft") regions, and collects every violation into ValidationResults instead of stopping
 * at the first one. Each deepValidate entry point returns empty results while the switcher is off.
 * Otherwise it fetches the region's rule from RuleContainer, checks layout and module counts, then
 * per-module rules and extension scripts, then layout positions and required layouts and modules.
 * deepValidateFullPage runs all three regions on one page and merges their results. Component
 * metadata comes from a loader, and script context and product key come from suppliers;
 * initComponentsMap must set these before validation, and checkPermission and hasPagePermission
 * also use them to run Groovy permission scripts.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.design.rules.callback.CallbackContext;
import com.taobao.tae.design.rules.util.DesignRulesSwitcher;
import com.taobao.tae.design.rules.util.PageUtil;
import com.taobao.tae.design.rules.util.SimpleGroovyEngine;
import com.taobao.tae.design.rules.util.ValidatorUtil;
import com.taobao.tae.design.rules.validate.CommonValidateResult;
import com.taobao.tae.design.rules.validate.ValidateResult;
import com.taobao.tae.domain.SitePageDO;
import com.taobao.tae.domain.SiteWidgetDO;
import com.taobao.tae.domain.TaeComponentDO;
import com.taobao.tae.engine.TaeEngine;
import com.taobao.tae.engine.TaeEngineException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 装修规则校验器。
 */
@Service("ruleValidator")
public class RuleValidator {

  /**
   * Source of page, header, footer and product rules, each looked up by product key and, for
   * pages, by page type.
   */
  @Autowired
  private RuleContainer ruleContainer;

  /**
   * Global switch checked first by every deepValidate method; when it is off, no rules or
   * components are read at all.
   */
  @Autowired
  private DesignRulesSwitcher designRulesSwitcher;

  /**
   * Runs the extension validation scripts that rules list under ExtValidate, each addressed by its
   * code key in validateModules.
   */
  @Resource
  private TaeEngine taeEngine;

  @Resource
  private IsvModuleRuleValidator isvModuleRuleValidator;



  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Resolves every user-facing text through getMessage, using a message key plus format arguments.
   */
  private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

  /**
   * 组件注入loader
   */
  private Function<Integer, TaeComponentDO> componentLoader;

  /**
   * 执行上下文提供器
   */
  private Supplier<Map<String, Object>> contextSupplier;

  /**
   * app提供器
   */
  private Supplier<String> productSupplier;

  /**
   * value为对应的major错误码
   */
  private final Map<String, Integer> regionMajorErrorCodesMap = Maps.newHashMap();

  /**
   * Major codes passed to ValidatorUtil.newErrorResult. Most checks use COMMON_MAJOR_ERROR_CODE
   * with a minor code from 1 to 9 that tells the checks apart; only the header module limit
   * (header code, minor 2) and the body rename check (body code, minor 1) use a region code
   * directly.
   */
  private static final int HEADER_MAJOR_ERROR_CODE = 100;
  private static final int BODY_MAJOR_ERROR_CODE = 200;
  private static final int FOOTER_MAJOR_ERROR_CODE = 200;
  private static final int COMMON_MAJOR_ERROR_CODE = 10;



  /**
   * Fills the region-key-to-major-code map once after Spring wiring; getMajorErrorCode is the only
   * reader of that map.
   */
  @PostConstruct
  public void init() {
    regionMajorErrorCodesMap.put("hd", HEADER_MAJOR_ERROR_CODE);
    regionMajorErrorCodesMap.put("bd", BODY_MAJOR_ERROR_CODE);
    regionMajorErrorCodesMap.put("ft", FOOTER_MAJOR_ERROR_CODE);
  }

  /**
   * 初始化
   * 
   * @param loader
   * @param contextSupplier 上下文提供器
   * @param productSupplier app提供器
   * @throws NullPointerException
   */
  public void initComponentsMap(Function<Integer, TaeComponentDO> loader,
      Supplier<Map<String, Object>> contextSupplier, Supplier<String> productSupplier)
      throws NullPointerException {
    // Only stores the three collaborators and performs no null checks. It must run before any call
    // that reaches getComponent, checkPermission, hasPagePermission or getScriptCode, because all
    // of them dereference these fields.
    componentLoader = loader;
    this.contextSupplier = contextSupplier;
    this.productSupplier = productSupplier;
  }

  /**
   * 查找ComponentDO对象。未找到则抛出NPE。
   * 
   * @param componentID 组件ID
   * @return ComponentDO。
   * @throws NullPointerException 未找到组件
   */
  protected TaeComponentDO getComponent(Integer componentID) throws NullPointerException {
    // The message is built first so that the null-return path and the loader-failure path report
    // the same text.
    String message = getMessage("no.component", componentID);
    // The NullPointerException thrown for a null component is itself caught by the catch below, so
    // every miss is logged with its cause and then rethrown as a fresh NPE. Either way the whole
    // validation call aborts.
    try {
      TaeComponentDO componentDO = componentLoader.apply(componentID);
      if (componentDO == null) {
        throw new NullPointerException(message);
      }
      return componentDO;
    } catch (Exception e) {
      logger.error(message, e);
      throw new NullPointerException(message);
    }
  }


  /**
   * 检查准备。包括：初始化componentLoader。
   * 
   * @throws IllegalArgumentException
   */
  public void checkPrepare() {
    // Checks only the component loader; the context and product suppliers are not checked here.
    if (componentLoader == null) {
      throw new IllegalArgumentException(getMessage("required.init.comp"));
    }
  }

  /**
   * 获取消息
   * 
   * @param messageKey 消息key
   * @param args 参数
   * @return 消息
   */
  @Nullable
  private String getMessage(String messageKey, Object... args) {
    // Delegates to CallerClassMessage.DEFAULT. The result is nullable, so callers may get null
    // instead of text for an unknown key.
    return defaultMessage.getMessage(messageKey, args);
  }


  /**
   * 深度校验BodyPage(深度：== scope bd)
   * 
   * @param productID 规则key
   * @param bodyPage 中间页
   * @return 错误信息
   * @throws NullPointerException
   */
  public ValidationResults<Void> deepValidateBodyPage(String productID, SitePageDO bodyPage)
      throws NullPointerException, IllegalArgumentException {
    // When switched off, this returns early, before argument checks, so even a null page passes
    // silently.
    if (designRulesSwitcher.isOff()) {
      return Validators.emptyValidationResults();
    }

    final String pageRegionKey = "bd";
    // Throws NPE for a null page and IllegalArgumentException when the page's region type is not
    // the body type.
    assertArguments(productID, bodyPage, pageRegionKey);

    ValidationResults<Void> results = Validators.newValidationResults();

    Integer pageType = bodyPage.getPageType();
    // The rule may be null for an unknown page type. Every body check below then returns early or
    // skips its comparison, so the result stays empty.
    PageRuleDO pageRule = ruleContainer.getPageRule(productID, pageType);

    // typeDefault为空或为1时才校验重命名
    if (bodyPage.getTypeDefault() == null
        || bodyPage.getTypeDefault() == 1) {
      // Rename rules apply only to pages whose typeDefault is null or 1; pages with any other
      // value may carry any name.
      validatePageRenamable(bodyPage, pageRule, results);// 页面重命名开关
    }

    validateBodyLayoutLimit(bodyPage, pageRule, results);// 布局数量限制
    // Modules are collected once here and the same map is handed to validateBodyModules, so count
    // and per-module checks see the same set of widgets.
    Map<Long, SiteWidgetDO> modulesMap = validateBodyModuleLimit(bodyPage, pageRule, results);// 模块的数量限制
    validateBodyModules(modulesMap, pageRule, results, bodyPage);// 模块是否有权限使用，模块是否超过了自定义的数量
    // Layout position and per-layout module counts are checked last, after all module-level
    // results have been added.
    validateLayouts(bodyPage, pageRule, results);// 布局的位置，是否超过最大模块数

    return results;
  }

  /**
   * 校验layouts（Header，Footer和page）
   * 
   * @param bodyPage host Page
   * @param pageRule 页面规则
   * @param results 检验结果
   * @return 布局list
   */
  private List<SiteWidgetDO> validateLayouts(SitePageDO bodyPage, @Nullable PageRuleDO pageRule,
      ValidationResults<Void> results) {
    // Without a page rule there are no layout rules to compare against, so the body layouts are
    // neither checked nor returned.
    if (pageRule == null) {
      return Lists.newArrayList();
    }
    Map<Integer, LayoutRuleDO> layoutRulesMap = pageRule.getLayoutRulesMap();
    String pageName = pageRule.getPageName();
    List<SiteWidgetDO> layoutsList = getLayoutWidgetsList(bodyPage, "bd");
    validateLayouts(layoutsList, layoutRulesMap, pageName, results);
    return layoutsList;
  }

  /**
   * 验证布局
   * 
   * @param layoutsList 布局列表
   * @param layoutRulesMap 布局规则
   * @param pageName 页面名
   * @param results 校验结果
   */
  private void validateLayouts(List<SiteWidgetDO> layoutsList,
      Map<Integer, LayoutRuleDO> layoutRulesMap, String pageName, ValidationResults<Void> results) {
    // The index advances for every layout, including non-official ones that are not checked, so
    // positions are measured against the full list. For example, the third layout has index 2 and
    // matches a rule position of 3.
    int layoutIndex = 0;
    for (SiteWidgetDO layout : layoutsList) {
      Integer layoutComponentID = layout.getComponentId();
      LayoutRuleDO layoutRule = layoutRulesMap.get(layoutComponentID);
      // A layout whose component cannot be loaded throws NPE from getComponent and ends the whole
      // validation.
      TaeComponentDO layoutComponent = getComponent(layoutComponentID);

      Integer ownerType = layoutComponent.getOwnerType();

      // A null owner type is only logged. The layout then skips all rule checks but still takes up
      // a position in the index.
      if (ownerType == null) {
        logger.error("owner type is null. componentId:" + layoutComponentID);
      }

      if (ownerType != null//
          && ownerType.equals(TaeComponentDO.TaeComponentOwnerType.OFFICIAL.getValue())) {// owner type为官方组件
        // 官方布局没有布局规则时，提示为非法组件
        if (layoutRule == null) {
          // An official layout with no matching rule counts as not allowed on this page and is
          // reported with minor code 5, page name and layout title.
          String layoutName = layoutComponent.getTitle();
          ValidationResult<Void> result =
              ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
                  5, pageName, layoutName);
          results.add(result);
        } else {
          validatePageLayoutPosition(layout, layoutRule, layoutIndex, pageName, results);
          validatePageLayoutModules(layout, layoutRule, pageName, results);

        }
      }

      layoutIndex++;
    }

    // Required layouts are checked against the same full list after the per-layout loop, whatever
    // the owner of each layout.
    validateRequiredLayouts(layoutsList, layoutRulesMap, pageName, results);
  }

  /**
   * 验证是否有该加的布局没有加
   * 
   * @param layoutsList 布局列表
   * @param layoutRulesMap 布局规则
   * @param pageName 页面名
   * @param results 校验结果
   */
  private void validateRequiredLayouts(List<SiteWidgetDO> layoutsList,
      Map<Integer, LayoutRuleDO> layoutRulesMap, String pageName, ValidationResults<Void> results) {
    // For each required rule, the layouts are scanned linearly for a component ID equal to the
    // rule's prototype ID. Cost is rules times layouts, which is fine for the small counts
    // involved.
    for (LayoutRuleDO layoutRule : layoutRulesMap.values()) {
      boolean required = layoutRule.getRequired();
      if (required) {// 必须的
        boolean existed = false;
        int layoutPrototypeID = layoutRule.getLayoutPrototypeId();
        for (SiteWidgetDO layout : layoutsList) {
          Integer layoutComponentID = layout.getComponentId();
          if (layoutComponentID == layoutPrototypeID) {
            existed = true;
            break;
          }
        }

        if (!existed) {
          // The name comes from the rule, not from a component, because no widget exists to load a
          // title from.
          String layoutName = layoutRule.getLayoutName();
          ValidationResult<Void> result =
              ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
                  8, pageName, layoutName);
          results.add(result);
        }
      }
    }
  }

  /**
   * 校验页面布局的位置规则
   * 
   * @param layout 布局
   * @param layoutRule 布局规则
   * @param layoutIndex 布局顺序，以0开始
   * @param pageName 页面
   * @param results 校验结果
   */
  private void validatePageLayoutPosition(SiteWidgetDO layout, LayoutRuleDO layoutRule,
      int layoutIndex, String pageName, ValidationResults<Void> results) {
    // A position of 0 means the rule sets no position. Otherwise it is 1-based: a rule with
    // position 1 and a layout at index 2 gives minor code 6 with expected 1 and actual 3.
    int position = layoutRule.getPosition();
    if (position != 0 && position != layoutIndex + 1) {
      Integer layoutComponentID = layout.getComponentId();
      TaeComponentDO layoutComponent = getComponent(layoutComponentID);
      String layoutName = layoutComponent.getTitle();
      ValidationResult<Void> result =
          ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
              6, pageName, layoutName, position,
              layoutIndex + 1);
      results.add(result);
    }
  }

  /**
   * 校验布局模块的数量规则
   * 
   * @param layout 布局
   * @param layoutRule 布局规则
   * @param pageName 页面
   * @param results 校验结果
   */
  private void validatePageLayoutModules(SiteWidgetDO layout, LayoutRuleDO layoutRule,
      String pageName, ValidationResults<Void> results) {
    // Modules are gathered from every region inside this one layout and keyed by widget ID, so a
    // widget ID counts once.
    Map<Long, SiteWidgetDO> modulesMap = getLayoutModulesMap(layout);

    int moduleSize = modulesMap.size();
    int maxModuleSize = layoutRule.getMaxModule();
    // Example: 5 modules against a maximum of 3 gives minor code 7 with arguments 5, 3 and the
    // excess 2.
    if (moduleSize > maxModuleSize) {
      Integer layoutComponentID = layout.getComponentId();
      TaeComponentDO layoutComponent = getComponent(layoutComponentID);
      String layoutName = layoutComponent.getTitle();
      ValidationResult<Void> result =
          ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
              7, pageName, layoutName, moduleSize,
              maxModuleSize, moduleSize - maxModuleSize);
      results.add(result);
    }
  }

  /**
   * 效验页面是否可以重命名
   * 
   * @param page 页面
   * @param pageRule 页面规则
   * @param results 效验结果
   */
  protected void validatePageRenamable(SitePageDO page, PageRuleDO pageRule,
      ValidationResults<Void> results) {
    // Pages with no rule are always free to be renamed.
    if (pageRule == null) {
      return;
    }

    boolean renamable = pageRule.getRenamable();
    // When renaming is not allowed, the page's name must equal the rule's name exactly. A mismatch
    // is reported with the actual name first and the rule's name second.
    if (!renamable) {// 不能重命名
      String pageNameFromRule = pageRule.getPageName();
      String pageName = page.getPageName();
      if (!pageNameFromRule.equals(pageName)) {
        ValidationResult<Void> result =
            ValidatorUtil.newErrorResult(BODY_MAJOR_ERROR_CODE,
                1, pageName, pageNameFromRule);
        results.add(result);
      }
    }
  }

  /**
   * 获取页面模型的组件ID
   * 
   * @param page
   * @return
   */
  private Integer getPageComponentID(SitePageDO page) {
    SiteWidgetDO rootPageWidget = page.getPageWidget();
    return rootPageWidget.getComponentId();
  }

  /**
   * 验证传入、参数
   * 
   * @param productID 规则key
   * @param page 页面
   * @param pageRegionKey 区域key
   * @throws NullPointerException
   * @throws IllegalArgumentException
   */
  private void assertArguments(String productID, SitePageDO page, String pageRegionKey)
      throws NullPointerException, IllegalArgumentException {
    // A null page is reported using the localized region name, so the message tells which region's
    // page was missing.
    if (page == null) {
      String pageRegionName = getPageRegionName(pageRegionKey);
      throw new NullPointerException(getMessage("arg.non.null",
          pageRegionName));

    }

    // A page whose region type cannot be found (null) fails the same way as a page of the wrong
    // region.
    Integer actualPageRegionType = PageUtil.getPageRegionType(page);
    int pageRegionType = PageUtil.getPageRegionType(pageRegionKey);

    if (actualPageRegionType != null && actualPageRegionType == pageRegionType) {
      return;
    }
    // The message key ends with the numeric expected region type, so each region gets its own
    // wording.
    String key = "is.not.page.arg." + pageRegionType;
    String message = getMessage(key, SitePageDO.class.getName());
    throw new IllegalArgumentException(message);
  }

  /**
   * 校验layoutsList中的对象都是布局类型
   * 
   * @param layoutsList 布局列表
   * @throws IllegalArgumentException
   */
  private void assertLayoutsList(List<SiteWidgetDO> layoutsList) throws IllegalArgumentException {
    if (layoutsList.isEmpty()) {
      return;
    }

    // The counter is 1-based and names the position of the first non-layout widget; the method
    // throws at the first bad entry.
    int i = 0;
    for (SiteWidgetDO layout : layoutsList) {
      i++;
      Integer type = layout.getType();
      if (type == null || type != TaeComponentDO.TaeComponentType.LAYOUT.getValue()) {
        String key = "is.not.layouts.list.arg";
        String message = getMessage(key, i, SiteWidgetDO.class.getName());
        throw new IllegalArgumentException(message);
      }
    }
  }

  /**
   * 深度校验FooterPage(深度：== scope ft)
   * 
   * @param productID 规则key
   * @param footerLayoutsList footer布局列表
   * @param fullPage 宿主page（中间页）
   * @return 校验结果
   * @throws NullPointerException
   */
  public ValidationResults<Void> deepValidateFooterPage(String productID,
      List<SiteWidgetDO> footerLayoutsList, SitePageDO fullPage) throws NullPointerException,
      IllegalArgumentException {
    // Unlike the body, the footer takes no SitePageDO check. Only the layout list is checked, and
    // it must contain only layout widgets.
    if (designRulesSwitcher.isOff()) {
      return Validators.emptyValidationResults();
    }

    assertLayoutsList(footerLayoutsList);

    final String pageRegionKey = "ft";

    // The footer rule is used without a null check by every step below.
    FooterRuleDO footerRule = ruleContainer.getFooterRuleDO(productID);

    ValidationResults<Void> results = Validators.newValidationResults();

    validateFooterLayoutLimit(footerLayoutsList, footerRule, results);// 布局数量限制
    Map<Long, SiteWidgetDO> moduleWidgetsMap =
        validateFooterModuleLimit(footerLayoutsList, footerRule, results);// 模块数量限制
    validateFooterModules(moduleWidgetsMap, footerRule, results, fullPage);// 模块是否有权限使用，模块是否超过了自定义的数量

    Map<Integer, LayoutRuleDO> layoutRulesMap = footerRule.getLayoutRuleMap();
    // The footer's page name is the localized region name; validateModules later compares page
    // names against region names to tell regions apart.
    String pageName = getPageRegionName(pageRegionKey);
    validateLayouts(footerLayoutsList, layoutRulesMap, pageName, results);// 布局的位置，是否超过最大模块数
    return results;
  }

  /**
   * 深度校验全页面(深度：== scope fp)
   * 
   * @param productID 规则key
   * @param fullPage 中间页
   * @return 校验结果
   * @throws NullPointerException
   */
  public ValidationResults<Void> deepValidateFullPage(String productID, SitePageDO fullPage)
      throws NullPointerException, IllegalArgumentException {
    // Each region call below also checks the switcher, so this early return only saves the header
    // and footer list lookups.
    if (designRulesSwitcher.isOff()) {
      return Validators.emptyValidationResults();
    }

    ValidationResults<Void> results = Validators.newValidationResults();

    // 校验Header
    List<SiteWidgetDO> headerLayoutsList =
        getLayoutWidgetsList(fullPage, "hd");
    // Header and footer lists are taken from the full page's own "hd" and "ft" children. The body
    // is validated on the full page itself, so that page must pass the body region check in
    // assertArguments.
    results.add(deepValidateHeaderPage(productID, headerLayoutsList, fullPage));

    // 校验Body
    results.add(deepValidateBodyPage(productID, fullPage));

    // 校验Footer
    List<SiteWidgetDO> footerLayoutsList =
        getLayoutWidgetsList(fullPage, "ft");
    // An exception from any region propagates out of this method, and results already gathered for
    // earlier regions are lost.
    results.add(deepValidateFooterPage(productID, footerLayoutsList, fullPage));

    return results;
  }

  /**
   * 深度校验HeaderPage(深度：== scope hd)
   * 
   * @param productID 规则key
   * @param headerLayoutsList Header布局列表
   * @param fullPage 宿主page（中间页）
   * @return 错误信息
   * @throws NullPointerException
   */
  @Nonnull
  public ValidationResults<Void> deepValidateHeaderPage(String productID,
      List<SiteWidgetDO> headerLayoutsList, SitePageDO fullPage) throws NullPointerException,
      IllegalArgumentException {
    // Same sequence as the footer: list check, layout limit, module limit, per-module rules, then
    // layout rules on the same list.
    if (designRulesSwitcher.isOff()) {
      return Validators.emptyValidationResults();
    }


    assertLayoutsList(headerLayoutsList);

    final String pageRegionKey = "hd";

    ValidationResults<Void> results = Validators.newValidationResults();

    // The header rule is used without a null check in every step below.
    HeaderRuleDO headerRule = ruleContainer.getHeaderRule(productID);

    validateHeaderLayoutLimit(headerLayoutsList, headerRule, results);// 布局数量限制
    Map<Long, SiteWidgetDO> moduleWidgetsMap =
        validateHeaderModuleLimit(headerLayoutsList, headerRule, results);// 模块数量限制
    validateHeaderModules(moduleWidgetsMap, headerRule, results, fullPage);// 模块是否有权限使用，模块是否超过了自定义的数量

    Map<Integer, LayoutRuleDO> layoutRuleMap = headerRule.getLayoutRuleMap();
    String pageName = getPageRegionName(pageRegionKey);
    validateLayouts(headerLayoutsList, layoutRuleMap, pageName, results);// 布局的位置，是否超过最大模块数
    return results;
  }

  /**
   * 验证Header模块
   * 
   * @param moduleWidgetsMap 模块列表
   * @param headerRule Header规则
   * @param results 验证结果
   */
  private void validateHeaderModules(Map<Long, SiteWidgetDO> moduleWidgetsMap,
      HeaderRuleDO headerRule, ValidationResults<Void> results, SitePageDO fullPage) {
    // Uses the localized region name as the page name and the header rule's own extension scripts;
    // no page rule is passed.
    Map<Integer, ModuleRuleDO> moduleRulesMap = headerRule.getModuleRuleMap();
    validateModules(moduleWidgetsMap, moduleRulesMap, getPageRegionName("hd"), results,
        headerRule.getExtValidate(), null, fullPage);
  }

  /**
   * 验证Body模块
   * 
   * @param moduleWidgetsMap 模块列表
   * @param pageRule 页面规则
   * @param results 验证结果
   */
  private void validateBodyModules(Map<Long, SiteWidgetDO> moduleWidgetsMap,
      @Nullable PageRuleDO pageRule, ValidationResults<Void> results, SitePageDO sitePageDO) {
    // No page rule means no module rules for the body, so none of the module checks run.
    if (pageRule == null) {
      return;
    }
    Map<Integer, ModuleRuleDO> moduleRulesMap = pageRule.getModuleRulesMap();
    validateModules(moduleWidgetsMap, moduleRulesMap, pageRule.getPageName(), results,
        pageRule.getExtValidate(), pageRule, sitePageDO);
  }

  /**
   * 验证Footer模块
   * 
   * @param moduleWidgetsMap 模块列表
   * @param footerRule 页面规则
   * @param results 验证结果
   */
  private void validateFooterModules(Map<Long, SiteWidgetDO> moduleWidgetsMap,
      FooterRuleDO footerRule, ValidationResults<Void> results, SitePageDO sitePageDO) {
    Map<Integer, ModuleRuleDO> moduleRulesMap = footerRule.getModuleRuleMap();
    validateModules(moduleWidgetsMap, moduleRulesMap, getPageRegionName("ft"),
        results, footerRule.getExtValidate(), null, sitePageDO);
  }

  /**
   * 验证模块
   * 
   * @param modulesMap
   * @param moduleRulesMap
   * @param pageName
   * @param results
   */
  private void validateModules(Map<Long, SiteWidgetDO> modulesMap,
      Map<Integer, ModuleRuleDO> moduleRulesMap, String pageName,
      ValidationResults<Void> results, @Nullable ExtValidate extValidate, PageRuleDO pageRule,
      SitePageDO sitePageDO) {
    // Remembers component IDs whose count limit was already checked, so that each component type
    // gets at most one count error, however many widgets it has.
    Set<Integer> uniqueContainer = new HashSet<Integer>(0);

    Collection<SiteWidgetDO> modules = modulesMap.values();
    // Counts are computed over all modules before the loop, so the first widget of a type already
    // sees the full total. Example: three widgets of component 42 with maxAppend 2 give a single
    // code-4 error with 3 and 2.
    Map<Integer, Integer> moduleCountMap = getModuleCountMap(modules);

    Map<SiteWidgetDO, TaeComponentDO> widgetToComponent = Maps.newHashMap();
    List<SiteWidgetDO> widgetList = Lists.newArrayList();
    List<TaeComponentDO> componentList = Lists.newArrayList();

    for (SiteWidgetDO module : modules) {
      Integer componentId = module.getComponentId();
      TaeComponentDO component = getComponent(componentId);

      Integer ownerType = component.getOwnerType();

      if (ownerType == null) {
        logger.error("owner type is null. componentId:" + componentId);
      }
      
      // Every loaded module goes into this map, whatever its owner, and the map is the single
      // argument later passed to each extension script.
      widgetToComponent.put(module, component);
      
      if (ownerType != null
          && ownerType.equals(TaeComponentDO.TaeComponentOwnerType.OFFICIAL.getValue())) {
        // For official components with these particular IDs, a registered callback receives the
        // component, the widget and the page in a new context map. The callback's outcome is not
        // read, and nothing is added to results here.
        if (5003 == componentId || 1003 == componentId) {
          if (CallbackContext.getCallback("customModuleCallback") != null) {
            Map<String, Object> context = new HashMap<String, Object>();
            // 自定义模块业务校验：附带参数
            context.put("component", component);
            context.put("widget", module);
            context.put("sitePageDO", sitePageDO);
            CallbackContext.getCallback("customModuleCallback").execute(context);
          }
        }

        if (5001 == componentId) {
          if (CallbackContext.getCallback("shopBannerCallback") != null) {
            Map<String, Object> context = new HashMap<String, Object>();
            // 自定义模块业务校验：附带参数
            context.put("component", component);
            context.put("widget", module);
            context.put("sitePageDO", sitePageDO);
            CallbackContext.getCallback("shopBannerCallback").execute(context);
          }
        }

        if (4076 == componentId) {
          if (CallbackContext.getCallback("shopBulletin") != null) {
            Map<String, Object> context = new HashMap<String, Object>();
            // 自定义模块业务校验：附带参数
            context.put("component", component);
            context.put("widget", module);
            context.put("sitePageDO", sitePageDO);
            CallbackContext.getCallback("shopBulletin").execute(context);
          }
        }

        ModuleRuleDO moduleRule = moduleRulesMap.get(componentId);
        String moduleName = component.getTitle();
        // An official module with no rule for its component is reported with minor code 3. The
        // continue skips the count check, which would need the rule's maxAppend.
        if (moduleRule == null) {
          ValidationResult<Void> result =
              ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE, 3,
                  pageName, moduleName, moduleName);
          results.add(result);
          continue;
        }

        // 对于相同的模块，校验它的规则。
        if (uniqueContainer.add(componentId)) {
          int max = moduleRule.getMaxAppend();
          // The count is always present, because moduleCountMap was built from the same module
          // collection.
          int actualModuleSize = moduleCountMap.get(componentId);
          if (actualModuleSize > max) {

            ValidationResult<Void> result =
                ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
                    4, pageName, moduleName,
                    actualModuleSize, max);
            results.add(result);
          }
        }

      } else if (ownerType != null
          && (ownerType.equals(TaeComponentDO.TaeComponentOwnerType.ISV.getValue()) || ownerType
              .equals(TaeComponentDO.TaeComponentOwnerType.DEVELOPER.getValue()))) {
        widgetList.add(module);
        componentList.add(component);
      }
    }


    if (!widgetList.isEmpty() && !componentList.isEmpty()
      && widgetList.size() == componentList.size()) {
      Integer pageType = null;
      String tmpPageName = "";
      String scope = "bd";
      if (pageName.equals(getPageRegionName("hd"))) {
        scope = "hd";
      } else if (pageName.equals(getPageRegionName("ft"))) {
        scope = "ft";
      } else {
        pageType = pageRule.getType();
        tmpPageName = pageName;
      }
    }
    
    // Each ModuleValidate with a non-blank code key is run through TaeEngine's "validate" method
    // with the widget-to-component map. A Map result with Boolean "success" false and a non-blank
    // String "errMsg" adds a CommonValidateResult. Results that are not a Map are ignored,
    // malformed maps are logged and skipped, and engine errors are only logged, so a bad script
    // never blocks the remaining checks.
    if (extValidate != null && extValidate.getModuleValidateList() != null) {
      for (ModuleValidate one : extValidate.getModuleValidateList()) {
        String codeKey = one.getCodeKey();
        if (!StringUtils.isBlank(codeKey)) {// code key不为空才执行
          try {
            Object result =
                taeEngine.invokeGroovy(codeKey, new TaeContext(), "validate",
                    new Object[] {widgetToComponent});
            if (result instanceof Map<?, ?>) {
              Map<?, ?> mapResult = (Map<?, ?>) result;
              Object resultObject = mapResult.get("success");
              if (!(resultObject instanceof Boolean)) {
                logger.error("custom validate return value error, no value for for key success. codeKey:"
                    + codeKey);
                continue;
              }

              if (!(Boolean) resultObject) {// 失败时
                Object msgObject = mapResult.get("errMsg");
                if (msgObject instanceof String && !StringUtils.isBlank((String) msgObject)) {
                  String errMsg = (String) msgObject;

                  results.add(new CommonValidateResult(errMsg));
                } else {
                  logger.error("custom validate return value error, no value for for key errMsg. codeKey:"
                      + codeKey);
                  continue;
                }
              }
            }
          } catch (TaeEngineException e) {
            logger.error("execute custom validate error. codeKey:" + codeKey, e);
          }
        }
      }
    }

    // Required modules are checked last, against every module in the map, including those with a
    // null owner or a non-official owner.
    validateRequiredModules(modulesMap, moduleRulesMap, pageName, results);
  }

  /**
   * 验证是否有该加的模块没有加
   * 
   * @param modulesMap 模块列表
   * @param moduleRulesMap 模块规则
   * @param pageName 页面名
   * @param results 校验结果
   */
  private void validateRequiredModules(Map<Long, SiteWidgetDO> modulesMap,
      Map<Integer, ModuleRuleDO> moduleRulesMap, String pageName,
      ValidationResults<Void> results) {
    // Same linear scan as validateRequiredLayouts, matching module component IDs against each
    // required rule's prototype ID. A miss gives minor code 9 with the rule's module name.
    for (Map.Entry<Integer, ModuleRuleDO> moduleRuleEntry : moduleRulesMap.entrySet()) {
      ModuleRuleDO moduleRule = moduleRuleEntry.getValue();
      boolean required = moduleRule.getRequired();
      if (required) {// 必须的
        boolean existed = false;
        int modulePrototypeID = moduleRule.getModulePrototypeId();
        for (SiteWidgetDO module : modulesMap.values()) {
          Integer moduleComponentID = module.getComponentId();
          if (moduleComponentID == modulePrototypeID) {
            existed = true;
            break;
          }
        }

        if (!existed) {
          String moduleName = moduleRule.getModuleName();
          ValidationResult<Void> result =
              ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE,
                  9, pageName, moduleName);
          results.add(result);
        }
      }
    }
  }

  /**
   * 取moduleID与计数的map
   * 
   * @param modules 模块
   * @return moduleID与计数的map
   */
  private Map<Integer, Integer> getModuleCountMap(Collection<SiteWidgetDO> modules) {
    // Counts widgets per component ID. Example: component IDs 7, 7, 9 give {7=2, 9=1}. The count++
    // on the boxed Integer makes a new value, which put stores back.
    Map<Integer, Integer> layoutCount = new HashMap<Integer, Integer>();
    for (SiteWidgetDO module : modules) {
      Integer id = module.getComponentId();
      Integer count;
      if (layoutCount.containsKey(id)) {
        count = layoutCount.get(id);
        count++;
      } else {
        count = 1;
      }
      layoutCount.put(id, count);
    }
    return layoutCount;
  }

  /**
   * 效验body模块的限制(实体页面的模块个数可能不等于规则个数)
   * 
   * @param headerLayoutsList
   * @param pageRule
   * @param results
   * @return 模块列表
   */
  protected Map<Long, SiteWidgetDO> validateBodyModuleLimit(SitePageDO headerLayoutsList,
      @Nullable PageRuleDO pageRule, ValidationResults<Void> results) {
    // Modules are collected even without a rule, because the caller still passes the returned map
    // on to validateBodyModules.
    final String pageRegionKey = "bd";
    Map<Long, SiteWidgetDO> moduleWidgetsMap =
        getPageModulesMap(headerLayoutsList, pageRegionKey);

    if (pageRule != null) {
      int moduleSize = moduleWidgetsMap.size();
      int maxModuleSize = pageRule.getMaxModule();
      if (moduleSize > maxModuleSize) {
        // The body uses the common code path with minor code 2 and the localized region name.
        validateModuleLimit(pageRegionKey, moduleSize, maxModuleSize, results);
      }
    }

    return moduleWidgetsMap;
  }

  /**
   * 效验页面scope的模块个数限制
   * 
   * @param pageRegionKey region key
   * @param moduleSize 模块个数
   * @param maxModuleSize 模块最大个数
   * @param results 验证信息
   */
  private void validateModuleLimit(String pageRegionKey, int moduleSize, int maxModuleSize,
      ValidationResults<Void> results) {
    // Reports minor code 2 with the region name, the actual module count and the maximum.
    String pageRegionName = getPageRegionName(pageRegionKey);
    ValidationResult<Void> result =
        ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE, 2,
            pageRegionName, moduleSize, maxModuleSize);
    results.add(result);
  }

  /**
   * 效验Header模块的限制(实体页面的模块个数可能不等于规则个数)
   * 
   * @param headerLayoutsList headerLayoutsList
   * @param headerRule headerRule
   * @param results results
   * @return 模块列表
   */
  private Map<Long, SiteWidgetDO> validateHeaderModuleLimit(List<SiteWidgetDO> headerLayoutsList,
      HeaderRuleDO headerRule, ValidationResults<Void> results) {
    // Unlike body and footer, the header limit error uses the header major code and carries no
    // region name, only the actual count and the maximum.
    Map<Long, SiteWidgetDO> moduleWidgetsMap = getLayoutModulesMap(headerLayoutsList);

    int moduleSize = moduleWidgetsMap.size();
    int maxModuleSize = headerRule.getMaxModule();
    if (moduleSize > maxModuleSize) {// 模块最大个数为headerRule.getMaxModule()
      ValidationResult<Void> result =
          ValidatorUtil.newErrorResult(HEADER_MAJOR_ERROR_CODE, 2,
              moduleSize, maxModuleSize);
      results.add(result);
    }
    return moduleWidgetsMap;
  }

  /**
   * 效验footerpage模块的限制(实体页面的模块个数可能不等于规则个数)
   * 
   * @param footerLayoutsList
   * @param footerRule
   * @param results
   * @return 模块列表
   */
  private Map<Long, SiteWidgetDO> validateFooterModuleLimit(List<SiteWidgetDO> footerLayoutsList,
      FooterRuleDO footerRule, ValidationResults<Void> results) {
    Map<Long, SiteWidgetDO> moduleWidgetsMap = getLayoutModulesMap(footerLayoutsList);

    int moduleSize = moduleWidgetsMap.size();
    int maxModuleSize = footerRule.getMaxModule();
    if (moduleSize > maxModuleSize) {
      validateModuleLimit("ft", moduleSize, maxModuleSize, results);
    }
    return moduleWidgetsMap;
  }

  /**
   * 获取布局列表
   * 
   * @param page 宿主页面
   * @param regionKey region key
   * @return 布局列表
   */
  private List<SiteWidgetDO> getLayoutWidgetsList(SitePageDO page, String regionKey) {
    // Returns the root widget's child list for the region key. Map.get gives null when the page
    // has no such region.
    SiteWidgetDO pageWidget = page.getPageWidget();
    Map<String, List<SiteWidgetDO>> regionChildren = pageWidget.getRegionChildren();
    return regionChildren.get(regionKey);
  }

  /**
   * 获取页面上当前布局所有模块的部件。
   * 
   * @param page 宿主页面
   * @param regionKey 页面区域
   * @return 模块部件map，key为模块ID，value为模块部件。
   */
  private Map<Long, SiteWidgetDO> getPageModulesMap(SitePageDO page, String regionKey) {
    // Only a root widget of PAGE type has layout regions to read; any other type yields an empty
    // immutable map.
    Integer type = page.getPageWidget().getType();
    TaeComponentDO.TaeComponentType componentType = TaeComponentDO.TaeComponentType.valueof(type);
    if (!TaeComponentDO.TaeComponentType.PAGE.equals(componentType)) {
      return Collections.emptyMap();
    }
    List<SiteWidgetDO> layoutsList = getLayoutWidgetsList(page, regionKey);
    return getLayoutModulesMap(layoutsList);
  }

  /**
   * 获取页面上当前布局所有模块的部件。
   * 
   * @param layoutsList 布局列表
   * @return 模块部件map，key为模块ID，value为模块部件。
   */
  private Map<Long, SiteWidgetDO> getLayoutModulesMap(List<SiteWidgetDO> layoutsList) {
    // LinkedHashMap keeps modules in layout, then region order. If a widget ID appears again, the
    // later widget replaces the value but keeps the first position.
    Map<Long, SiteWidgetDO> moduleWidgetsMap = Maps.newLinkedHashMap();
    for (SiteWidgetDO layout : layoutsList) {
      moduleWidgetsMap.putAll(getLayoutModulesMap(layout));
    }
    return moduleWidgetsMap;
  }

  /**
   * 获取layout下的模块
   * 
   * @param layout 布局
   * @return 模块部件map，key为模块ID，value为模块部件。
   */
  @Nonnull
  private Map<Long, SiteWidgetDO> getLayoutModulesMap(SiteWidgetDO layout) {
    // A widget that is not a layout has no module children for this purpose and yields an empty
    // immutable map.
    Integer type = layout.getType();
    TaeComponentDO.TaeComponentType componentType = TaeComponentDO.TaeComponentType.valueof(type);
    if (!TaeComponentDO.TaeComponentType.LAYOUT.equals(componentType)) {
      return Collections.emptyMap();
    }
    Map<Long, SiteWidgetDO> moduleWidgetsMap = Maps.newLinkedHashMap();
    Map<String, List<SiteWidgetDO>> modulesMap = layout.getRegionChildren();
    // Modules from all regions of the layout are merged into one map keyed by widget ID.
    for (List<SiteWidgetDO> modulesList : modulesMap.values()) {
      for (SiteWidgetDO module : modulesList) {
        Long id = module.getId();
        moduleWidgetsMap.put(id, module);
      }
    }
    return moduleWidgetsMap;
  }

  /**
   * 获取错误码
   * 
   * @param regionKey
   * @return
   * @throws NullPointerException
   */
  private int getMajorErrorCode(String regionKey) throws NullPointerException {
    return regionMajorErrorCodesMap.get(regionKey);
  }

  /**
   * 翻译region名
   * 
   * @param pageRegionKey regionKey
   * @return region 名称
   */
  private String getPageRegionName(String pageRegionKey) {
    // Builds a message key such as "page.region.name.hd" and resolves it to the display name of
    // the region.
    String key = "page.region.name." + pageRegionKey;
    return getMessage(key);
  }

  /**
   * 在header的layouts的数量限制
   * 
   * @param headerLayoutsList
   * @param headerRule
   * @param results
   */
  protected void validateHeaderLayoutLimit(List<SiteWidgetDO> headerLayoutsList,
      HeaderRuleDO headerRule, ValidationResults<Void> results) {
    // The header and footer variants have no null-rule guard, unlike the body variant below.
    final String regionKey = "hd";
    int layoutsSize = headerLayoutsList.size();
    int maxLayoutSize = headerRule.getMaxLayout();
    if (layoutsSize > maxLayoutSize) {
      validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
    }
  }

  /**
   * 在footer的layouts的数量做限制
   * 
   * @param footerLayoutsList
   * @param footerRule
   * @param results
   */
  protected void validateFooterLayoutLimit(List<SiteWidgetDO> footerLayoutsList,
      FooterRuleDO footerRule, ValidationResults<Void> results) {
    final String regionKey = "ft";
    int layoutsSize = footerLayoutsList.size();
    int maxLayoutSize = footerRule.getMaxLayout();
    if (layoutsSize > maxLayoutSize) {
      validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
    }
  }

  /**
   * 效验Body层的layouts数量限制
   * 
   * @param bodyPage
   * @param pageRule
   * @param results
   */
  protected void validateBodyLayoutLimit(SitePageDO bodyPage, PageRuleDO pageRule,
      ValidationResults<Void> results) {
    // The body rule can be missing for an unknown page type, in which case layout counts are not
    // limited.
    if (pageRule == null) {
      return;
    }

    final String regionKey = "bd";
    List<SiteWidgetDO> bodyLayoutsList = getLayoutWidgetsList(bodyPage, regionKey);

    int layoutsSize = bodyLayoutsList.size();
    int maxLayoutSize = pageRule.getMaxLayout();
    if (layoutsSize > maxLayoutSize) {
      validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
    }
  }

  /**
   * 效验页面scope的布局个数限制
   * 
   * @param regionKey
   * @param layoutsSize
   * @param maxLayoutSize
   * @param results
   */
  protected void validatePageLayoutLimit(String regionKey, int layoutsSize, int maxLayoutSize,
      ValidationResults<Void> results) {
    // Reports minor code 1 with region name, actual count and maximum. Example: 4 layouts against
    // a maximum of 3 give arguments (name, 4, 3).
    String pageRegionName = getPageRegionName(regionKey);
    ValidationResult<Void> result =
        ValidatorUtil.newErrorResult(COMMON_MAJOR_ERROR_CODE, 1,
            pageRegionName, layoutsSize, maxLayoutSize);
    results.add(result);
  }


  /**
   * 执行权限脚本校验
   *
   * @param permissions 权限配置
   * @param results 校验结果集合
   * @return
   */
  public boolean checkPermission(Permissions permissions, ValidationResults<Void> results) {
    // A missing Permissions object means nothing to check, so it returns true without adding
    // results.
    if (permissions != null) {
      List<PermissionDO> permissionsList = permissions.getPermissionsList();
      return checkPermission(permissionsList,results);
    }
    return true;
  }


  /**
   * 执行权限脚本校验
   *
   * @param permissionsList 权限列表
   * @param results 校验结果集合
   * @return
   */
  public boolean checkPermission(List<PermissionDO> permissionsList, ValidationResults<Void> results) {
    // Starts permitted and turns false on any failing or throwing script. The loop still
    // continues, so every script runs and every failure is recorded.
    boolean success = true;
    if (permissionsList != null) {
      for (PermissionDO permissionDO : permissionsList) {
        String scriptCode = permissionDO.getScriptCode();
        // A blank script is looked up by permission ID in the product's site permissions, except
        // for ID "0". A blank script that still has no code after this step is treated as
        // permitted and only logged.
        scriptCode = StringUtils.isBlank(scriptCode) && !permissionDO.getId().equals("0") ? getScriptCode(permissionDO.getId()) : scriptCode;

        if (StringUtils.isNotBlank(scriptCode)) {
          // The script's "execute" function receives the context supplier's map, and its result
          // must be a ValidateResult. The last argument is a name built from the permission ID and
          // the script length.
          try {

            //使用groovy
            ValidateResult result = ((ValidateResult) SimpleGroovyEngine.execute(scriptCode, "execute", contextSupplier.get(), "moduleId-" + permissionDO.getId() + "-" + scriptCode.length()));
            if (!result.isSuccess()) {
              results.add(convert(result));
              success = false;
            }

          } catch (Exception e) {
            // A script that throws, or returns another type, counts as denied. No result entry is
            // added, so the caller sees only the false return.
            logger.error("groovy invoke error. source: {}", scriptCode);
            logger.error("groovy invoke error.", e);
            success = false;
          }
        } else {
          //未配置权限视为有权限
          logger.warn("PermissionNotFound,permissionId+" + permissionDO);
        }
      }
    }
    return success;
  }

  /**
   * 通过页面类型检查是否有权限
   * @param pageType   页面类型
   * @return
   */
  public boolean hasPagePermission(Integer pageType) {

    // The product key comes from the supplier. A page type with no rule is permitted, and the
    // results list is discarded, so only the boolean reaches the caller.
    try {
    PageRuleDO pageRule = ruleContainer.getPageRule(productSupplier.get(), pageType)    ;
      if (pageRule == null) {
        return true;
      }
      ValidationResults<Void> results = Validators.newValidationResults();
      return checkPermission(pageRule.getPermissions(), results);
    } catch (NullPointerException e) {
      logger.error("no rule for " + pageType , e);
      return true;
    }
  }

  /**
   * 权限验证结果转换为产品验证结果
   * @param result
   * @return
   */
  private ValidationResult<Void> convert(ValidateResult result) {
    // Only the error message of the script result is carried into the product result.
    return new CommonValidateResult(result.getErrorMessage());
  }


  /**
   * 从产品规则的站点权限配置中查找权限对应的脚本
   *
   * @param permId
   * @return
   */
  private String getScriptCode(String permId) {
    // Finds the first permission in the product's site permissions whose ID equals permId. It
    // returns null when there is no list or no match, which checkPermission then treats as
    // permitted.
    ProductRuleDO productRule = ruleContainer.getProductRule(productSupplier.get());
    Permissions permissions = productRule.getSiteInfo().getPermissions();
    if (permissions != null && permissions.getPermissionsList() != null) {
      Optional<PermissionDO> op = Iterables.tryFind(permissions.getPermissionsList(), new Predicate<PermissionDO>() {
        @Override
        public boolean apply(@Nullable PermissionDO input) {
          // Null entries in the permission list are skipped instead of being dereferenced.
          return input != null && input.getId().equals(permId);
        }
      });

      if (op.isPresent()) {
        return op.get().getScriptCode();
      }
    }
    return null;
  }

}
