/*
 * Base for validators that check a parsed design against the rules DesignRuleContainer holds for
 * each apply site. Subclasses implement validateRule and collect rule errors in a
 * ValidationResults<Void>. doValidate then re-emits each error's message as a String result, so
 * the rule layer's own codes are not passed on. The apply site travels in the context map and must
 * be put there with setApplySite before getApplySite reads it. Layout checks run for each layout
 * (rule lookup, position, module count) and then for required layouts. Module checks cover only
 * system modules resolved through SystemModuleCache: first the limit for each component, then the
 * required modules.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.LayoutRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.util.ValidatorUtil;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.enums.ModuleType;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.json.module.SystemModule;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.util.DefaultModuleTypeIdentifier;
import com.taobao.tae.sdk.api.util.SystemModuleCache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbstractRuleValidator<T> extends AbstractSDKValidator<T> {

	protected static final int HEADER_MAJOR_ERROR_CODE = 100;
	protected static final int BODY_MAJOR_ERROR_CODE = 200;
	protected static final int FOOTER_MAJOR_ERROR_CODE = 300;
	/**
	 * Major code for every layout and module error built in this class; minor codes 1 to 9 tell
	 * the cases apart, and each is assigned in one method only.
	 */
	protected static final int COMMON_MAJOR_ERROR_CODE = 10;

	/**
	 * Context key under which setApplySite stores the apply site as an Integer.
	 */
	protected static final String APPLY_SITE_CONTEXT_NAME = "design-rules:apply.site";

	/**
	 * Major code for the missing-rule errors (minor 2 to 5) and for every message doValidate
	 * forwards, which always uses minor code 1.
	 */
	private static final int majorErrorCode = 9527;

	/**
	 * Shared singleton, so every validator instance reads the same rule set.
	 */
	private static final DesignRuleContainer designRuleContainer = DesignRuleContainer.INSTANCE;

	protected final SystemModuleCache systemModuleCache = SystemModuleCache.INSTANCE;

	public void setApplySite(int applySite, Map<String, Object> context) {
		// Autoboxes the int, which is the type the Integer cast in getApplySite expects.
		context.put(APPLY_SITE_CONTEXT_NAME, applySite);
	}

	protected int getApplySite(Map<String, Object> context) throws IllegalArgumentException {
		// A value of another type stored under this key would fail the cast with a
		// ClassCastException.
		Integer applySite = (Integer) context.get(AbstractRuleValidator.APPLY_SITE_CONTEXT_NAME);
		// There is no default, so a run without setApplySite stops here instead of checking
		// against some other site's rules.
		if (applySite == null) {
			throw new IllegalArgumentException(super.getMessage("not.found.apply.site.in.context"));
		}
		return applySite;
	}

	@Override
	protected void doValidate(T validatedObject, Map<String, Object> context, ValidationResults<String> results)
	                                                                                                            throws NullPointerException,
	                                                                                                            IllegalArgumentException,
	                                                                                                            RuntimeException {
		// Rule errors are gathered in a separate Void-typed result set, because validateRule and
		// the helpers below only build that kind.
		ValidationResults<Void> ruleResults = Validators.newValidationResults();
		validateRule(validatedObject, context, ruleResults);
		if (!ruleResults.isValid()) {
			// Each rule error becomes one String error under code 9527/1 that carries only its
			// message; for example, three rule errors yield three results with identical codes.
			for (ValidationResult<Void> ruleResult : ruleResults.getAllErrorResults()) {
				String message = ruleResult.getMessage();
				super.addErrorResult(results, AbstractRuleValidator.majorErrorCode, 1, message);
			}
		}
	}

	/**
	 * Wraps the arguments in an error under code 9527 with the given minor code; the rule lookups
	 * below use it.
	 */
	protected void addRuleErrorResult(ValidationResults<Void> results, int minorErrorCode, Object... arguments) {
		results.add(ValidatorUtil.newErrorResult(AbstractRuleValidator.majorErrorCode, minorErrorCode, arguments));
	}

	protected abstract void validateRule(T validatedObject, Map<String, Object> context, ValidationResults<Void> results);

	protected ProductRuleDO getProductRule(int applySite, ValidationResults<Void> results) {
		// Rules are keyed by the site as a string, so site 3 is looked up as "3".
		ProductRuleDO productRule = AbstractRuleValidator.designRuleContainer.getProductRule(String.valueOf(applySite));
		// A missing product rule records minor error 2 and returns null, so callers must check the
		// result before using it.
		if (productRule == null) {
			this.addRuleErrorResult(results, 2, applySite);
		}
		return productRule;
	}

	protected HeaderRuleDO getHeaderRule(int applySite, ValidationResults<Void> results) {
		HeaderRuleDO headerRule = AbstractRuleValidator.designRuleContainer.getHeaderRule(String.valueOf(applySite));
		// Adds exactly one error when the header rule is absent: minor 2 from getProductRule if
		// the product rule is missing too, otherwise minor 4 naming the product.
		if (headerRule == null) {
			ProductRuleDO productRule = this.getProductRule(applySite, results);
			if (productRule != null) {
				this.addRuleErrorResult(results, 4, productRule.getProductName());
			}
		}
		return headerRule;
	}

	protected FooterRuleDO getFooterRule(int applySite, ValidationResults<Void> results) {
		FooterRuleDO footerRule = AbstractRuleValidator.designRuleContainer.getFooterRuleDO(String.valueOf(applySite));
		// Same pattern as getHeaderRule, with minor 5 naming the product when the footer rule is
		// absent.
		if (footerRule == null) {
			ProductRuleDO productRule = this.getProductRule(applySite, results);
			if (productRule != null) {
				this.addRuleErrorResult(results, 5, productRule.getProductName());
			}
		}
		return footerRule;
	}

	protected void validateBodyLayouts(Page jsonPage, PageRuleDO pageRule, ValidationResults<Void> results) {
		// Needs a non-null pageRule; getPageRule, its usual source, can return null.
		Map<Integer, LayoutRuleDO> layoutRulesMap = pageRule.getLayoutRulesMap();
		String pageName = pageRule.getPageName();
		this.validateLayouts(jsonPage.getLayouts(), layoutRulesMap, pageName, results);
	}

	protected void validateLayouts(List<Layout> layoutsList, Map<Integer, LayoutRuleDO> layoutRulesMap,
			String pageName, ValidationResults<Void> results) {
		// Counts every layout, including those without a rule, so the positions checked below are
		// 1-based places in the list.
		int layoutIndex = 0;
		for (Layout layout : layoutsList) {
			int layoutComponentID = this.getLayoutComponentID(layout);
			// Rules are keyed by the layout type's component ID from getLayoutComponentID.
			LayoutRuleDO layoutRule = layoutRulesMap.get(layoutComponentID);
			String layoutName = layout.getType();
			// A foot layout whose own ID has no rule is looked up again under LayoutType.FOOT's
			// value before it is reported.
			if (layoutRule == null && LayoutType.FOOT.getName().equals(layoutName)) {
				layoutComponentID = LayoutType.FOOT.getValue();
				layoutRule = layoutRulesMap.get(layoutComponentID);
			}
			// With no rule for this layout type on this page, minor error 5 names the page and the
			// layout, and the position and module checks are skipped.
			if (layoutRule == null) {
				ValidationResult<Void> result = ValidatorUtil.newErrorResult(AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE,
						5, new Object[] { pageName, layoutName });
				results.add(result);
			} else {
				this.validatePageLayoutPosition(layoutComponentID, layoutName, layoutRule, layoutIndex, pageName,
						results);

				this.validatePageLayoutModules(layoutComponentID, layout, layoutRule, pageName, results);
			}
			layoutIndex++;
		}
		// 验证必须存在的组件是否存在
		this.validateRequiredLayouts(layoutsList, layoutRulesMap, pageName, results);
	}

	/**
	 * Counts the occurrences of each module ID; for IDs [a, b, a] it returns {a=2, b=1}.
	 */
	private Map<String, Integer> getModuleCountMap(List<ModuleLayout> modulesList) {
		Map<String, Integer> moduleCountMap = Maps.newHashMap();
		for (ModuleLayout module : modulesList) {
			String id = module.getModuleID();
			Integer count = moduleCountMap.get(id);
			if (count != null) {
				count++;
			} else {
				count = 1;
			}
			moduleCountMap.put(id, count);
		}
		return moduleCountMap;
	}

	protected void validateModules(List<ModuleLayout> modulesList, Map<Integer, ModuleRuleDO> moduleRulesMap,
			String pageName, int applySite, ValidationResults<Void> results) {
		// Holds the component IDs already checked against their limit.
		Set<Integer> uniqueContainer = new HashSet<Integer>(0);
		Map<String, Integer> moduleCountMap = this.getModuleCountMap(modulesList);

		for (ModuleLayout module : modulesList) {
			String moduleID = module.getModuleID();
			// Non-system modules are skipped here and in validateRequiredModules.
			if (ModuleType.SYSTEM.equals(DefaultModuleTypeIdentifier.INSTANCE.identify(moduleID))) {
				SystemModule systemModule = this.systemModuleCache.get(applySite, moduleID);
				// A system module missing from the cache is logged and skipped, and produces no
				// validation error.
				if (systemModule == null) {
					if (logger.isErrorEnabled()) {
						String message = this.getMessage("system.module.not.found.from.cache", moduleID);
						logger.error(message);
					}
					continue;
				}
				int moduleComponentID = systemModule.getComponentID();
				ModuleRuleDO moduleRule = moduleRulesMap.get(moduleComponentID);
				String moduleName = systemModule.getModuleName();
				// A component with no rule on this page yields minor error 3, with the module name
				// given twice, and skips the limit check.
				if (moduleRule == null) {
					ValidationResult<Void> result = ValidatorUtil.newErrorResult(
							AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 3, new Object[] { pageName, moduleName,
									moduleName });
					results.add(result);
					continue;
				}
				// The limit is checked once per component ID, using the count of the first module
				// ID seen with that component.
				if (uniqueContainer.add(moduleComponentID)) {// 相同模块只验证一次
					int max = moduleRule.getMaxAppend();
					Integer count = moduleCountMap.get(moduleID);
					// Every ID here came from the same list that getModuleCountMap counted, so the
					// zero fallback is not reached for these IDs.
					int actualModuleSize = count == null ? 0 : count;
					// For example, maxAppend 2 and three entries with the same module ID give
					// minor error 4 with 3 and 2.
					if (actualModuleSize > max) {
						ValidationResult<Void> result = ValidatorUtil.newErrorResult(
								AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 4, new Object[] { pageName, moduleName,
										actualModuleSize, max });
						results.add(result);
					}
				}
			}
		}
		this.validateRequiredModules(modulesList, moduleRulesMap, pageName, applySite, results);
	}

	/**
	 * For each required module rule, scans the modules for a cached system module whose component
	 * ID equals the rule's prototype ID, and adds minor error 9 with the rule's module name if
	 * none matches; an empty module list fails every required rule.
	 */
	private void validateRequiredModules(List<ModuleLayout> modulesList, Map<Integer, ModuleRuleDO> moduleRulesMap,
			String pageName, int applySite, ValidationResults<Void> results) {
		for (Entry<Integer, ModuleRuleDO> moduleRuleEntry : moduleRulesMap.entrySet()) {
			ModuleRuleDO moduleRule = moduleRuleEntry.getValue();
			boolean required = moduleRule.getRequired();
			if (required) {
				boolean existed = false;
				int modulePrototypeID = moduleRule.getModulePrototypeId();
				for (ModuleLayout module : modulesList) {
					String moduleID = module.getModuleID();
					if (!ModuleType.SYSTEM.equals(DefaultModuleTypeIdentifier.INSTANCE.identify(moduleID))) {
						continue;
					}
					SystemModule systemModule = this.systemModuleCache.get(applySite, moduleID);
					if (systemModule == null) {
						if (logger.isErrorEnabled()) {
							String message = this.getMessage("system.module.not.found.from.cache", moduleID);
							logger.error(message);
						}
						continue;
					}
					int moduleComponentID = systemModule.getComponentID();
					if (moduleComponentID == modulePrototypeID) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					String moduleName = moduleRule.getModuleName();
					ValidationResult<Void> result = ValidatorUtil.newErrorResult(
							AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 9, new Object[] { pageName, moduleName });
					results.add(result);
				}
			}
		}
	}

	/**
	 * Flattens the layout's map of regions to modules into one list, taking the regions in the
	 * map's iteration order.
	 */
	protected List<ModuleLayout> getModulesList(Layout layout) {
		Map<String, List<ModuleLayout>> moduleLayoutsListMap = layout.getModules();
		List<ModuleLayout> moduleLayoutList = Lists.newLinkedList();
		for (Entry<String, List<ModuleLayout>> moduleLayoutListEntry : moduleLayoutsListMap.entrySet()) {
			moduleLayoutList.addAll(moduleLayoutListEntry.getValue());
		}
		return moduleLayoutList;
	}

	/**
	 * Adds minor error 2 unconditionally, with the region's display name, the count and the limit;
	 * the caller compares the numbers.
	 */
	protected void validateModuleLimit(String pageRegionKey, int moduleSize, int maxModuleSize,
			ValidationResults<Void> results) {
		String pageRegionName = this.getPageRegionName(pageRegionKey);
		ValidationResult<Void> result = ValidatorUtil.newErrorResult(AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 2,
				new Object[] { pageRegionName, moduleSize, maxModuleSize });
		results.add(result);
	}

	protected List<ModuleLayout> getModulesList(Page jsonPage) {
		List<Layout> layouts = jsonPage.getLayouts();
		return this.getModulesList(layouts);
	}

	/**
	 * Concatenates the modules of every layout in layout order.
	 */
	protected List<ModuleLayout> getModulesList(List<Layout> layoutsList) {
		List<ModuleLayout> moduleLayoutList = Lists.newLinkedList();
		for (Layout layout : layoutsList) {
			moduleLayoutList.addAll(this.getModulesList(layout));
		}
		return moduleLayoutList;
	}

	private void validatePageLayoutModules(int layoutComponentID, Layout layout, LayoutRuleDO layoutRule,
			String pageName, ValidationResults<Void> results) {
		// Counts all modules across the layout's regions, whether system modules or not.
		List<ModuleLayout> moduleLayoutsList = this.getModulesList(layout);
		int moduleSize = moduleLayoutsList.size();
		int maxModuleSize = layoutRule.getMaxModule();
		// For example, 5 modules against a maximum of 3 yield minor error 7 with 5, 3 and the
		// excess 2.
		if (moduleSize > maxModuleSize) {
			String layoutName = layout.getType();
			ValidationResult<Void> result = ValidatorUtil.newErrorResult(AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE,
					7, new Object[] { pageName, layoutName, moduleSize, maxModuleSize, moduleSize - maxModuleSize });
			results.add(result);
		}
	}

	private void validatePageLayoutPosition(int layoutComponentID, String layoutName, LayoutRuleDO layoutRule,
			int layoutIndex, String pageName, ValidationResults<Void> results) {
		int position = layoutRule.getPosition();
		// Position 0 in the rule means any position; otherwise the layout must sit at that 1-based
		// place, so rule position 2 on the first layout gives minor error 6 with 2 and 1.
		if (position != 0 && position != layoutIndex + 1) {
			ValidationResult<Void> result = ValidatorUtil.newErrorResult(AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE,
					6, new Object[] { pageName, layoutName, position, layoutIndex + 1 });
			results.add(result);
		}
	}

	protected int getLayoutComponentID(Layout layout) {
		String layoutTypeName = layout.getType();
		LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
		int layoutComponentID = layoutType.getValue();
		return layoutComponentID;
	}

	private void validateRequiredLayouts(List<Layout> layoutsList, Map<Integer, LayoutRuleDO> layoutRulesMap,
			String pageName, ValidationResults<Void> results) {
		// For each required layout rule, looks for a layout with the rule's prototype ID and adds
		// minor error 8 if none is found.
		for (LayoutRuleDO layoutRule : layoutRulesMap.values()) {
			boolean required = layoutRule.getRequired();
			if (required) {
				boolean existed = false;
				int layoutPrototypeID = layoutRule.getLayoutPrototypeId();
				for (Layout layout : layoutsList) {
					Integer layoutComponentID = this.getLayoutComponentID(layout);
					// The boxed layoutComponentID is unboxed here, so the two values compare
					// numerically.
					if (layoutComponentID == layoutPrototypeID) {
						existed = true;
						break;
					} else if (layoutPrototypeID == LayoutType.FOOT.getValue()) {
						existed = true;
						break;
					} else if (layoutPrototypeID == 3) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					String layoutName = layoutRule.getLayoutName();
					ValidationResult<Void> result = ValidatorUtil.newErrorResult(
							AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 8, new Object[] { pageName, layoutName });
					results.add(result);
				}
			}
		}
	}

	protected PageRuleDO getPageRule(int applySite, int pageTypeID, ValidationResults<Void> results) {
		// A missing product rule has already recorded minor error 2 inside getProductRule, so this
		// returns null without adding another error.
		ProductRuleDO productRule = this.getProductRule(applySite, results);
		if (productRule == null) {
			return null;
		}

		Map<Integer, PageRuleDO> pageRulesMap = productRule.getPageRulesMap();
		PageRuleDO pageRule = pageRulesMap.get(pageTypeID);
		// Minor error 3 names the product and the label of the page type.
		if (pageRule == null) {
			PageType pageType = PageType.fromValue(pageTypeID);
			this.addRuleErrorResult(results, 3, productRule.getProductName(), pageType.getLabel());
		}
		return pageRule;
	}

	protected String getPageRegionName(String pageRegionKey) {
		// Region names come from the message bundle under "page.region.name." plus the key;
		// getMessage may return null.
		String key = "page.region.name." + pageRegionKey;
		return super.getMessage(key);
	}

	protected void validatePageLayoutLimit(String regionKey, int layoutsSize, int maxLayoutSize,
			ValidationResults<Void> results) {
		// Like validateModuleLimit, adds minor error 1 unconditionally; the caller decides when
		// the layout count exceeds the limit.
		String pageRegionName = this.getPageRegionName(regionKey);
		ValidationResult<Void> result = ValidatorUtil.newErrorResult(AbstractRuleValidator.COMMON_MAJOR_ERROR_CODE, 1,
				new Object[] { pageRegionName, layoutsSize, maxLayoutSize });
		results.add(result);
	}

}
