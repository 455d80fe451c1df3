/*
 * Checks a header page's JSON against the header rule for the apply site read from the context.
 * validateRule fetches the rule and returns early when it is null. validateHeader then runs four
 * steps in sequence: the layout count limit, each layout against the rule's layout map, the module
 * count limit, and each module against the rule's module map. Limit errors use the "hd" region
 * key, and all findings accumulate in the caller's results object.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.design.rules.core.HeaderRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;

import java.util.List;
import java.util.Map;

/**
 * A validator validates header template rule.
 */
public class HeaderRuleValidator extends AbstractRuleValidator<Page> {

    /**
     * Single shared instance; the private constructor prevents others, so per-call values travel
     * in the context map.
     */
    public static final HeaderRuleValidator INSTANCE = new HeaderRuleValidator();

    private HeaderRuleValidator() {
    }

    @Override
    protected void validateRule(Page headerJsonPage, Map<String, Object> context, ValidationResults<Void> results) {
        int applySite = getApplySite(context);
        HeaderRuleDO headerRule = getHeaderRule(applySite, results);
        // Without a header rule there are no limits or maps to compare against, so nothing more is
        // checked.
        if (headerRule == null) {
            return;
        }
        validateHeader(headerJsonPage, headerRule, applySite, results);
    }

    /**
     * validate header template
     *
     * @param headerJsonPage global header template
     * @param headerRule     header rule of page
     * @param applySite
     * @param results
     */
    private void validateHeader(Page headerJsonPage, HeaderRuleDO headerRule, int applySite, ValidationResults<Void> results) {
        List<Layout> headerLayoutsList = headerJsonPage.getLayouts();
        validateHeaderLayoutLimit(headerLayoutsList, headerRule, results);

        String pageName = getPageRegionName("hd");
        validateLayouts(headerLayoutsList, headerRule.getLayoutRuleMap(), pageName, results);
        // Modules from every layout are gathered once. The list serves both the count check and
        // the per-module rule checks that follow.
        List<ModuleLayout> modulesList = validateHeaderModuleLimit(headerLayoutsList, headerRule, results);
        final Map<Integer, ModuleRuleDO> moduleRulesMap = headerRule.getModuleRuleMap();
        validateModules(modulesList, moduleRulesMap, pageName, applySite, results);
    }

    protected void validateHeaderLayoutLimit(List<Layout> headerLayoutsList, HeaderRuleDO headerRule, ValidationResults<Void> results) {
        final String regionKey = "hd";
        final int layoutsSize = headerLayoutsList.size();
        int maxLayoutSize = headerRule.getMaxLayout();
        // A count equal to the maximum is allowed. For example, a limit of 2 with three layouts
        // reports one error carrying 3 and 2.
        if (layoutsSize > maxLayoutSize) {
            validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
        }
    }

    private List<ModuleLayout> validateHeaderModuleLimit(List<Layout> headerLayoutsList, HeaderRuleDO headerRule, ValidationResults<Void> results) {
        List<ModuleLayout> modulesList = getModulesList(headerLayoutsList);
        final int moduleSize = modulesList.size();
        int maxModuleSize = headerRule.getMaxModule();
        // Exceeding the limit adds one error with the real count and the maximum. The full list is
        // still returned, so every module is checked either way.
        if (moduleSize > maxModuleSize) {
            validateModuleLimit("hd", moduleSize, maxModuleSize, results);
        }
        return modulesList;
    }
}
