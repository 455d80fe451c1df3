/*
 * Checks a footer page's JSON against the footer rule for the apply site read from the context.
 * validateRule looks up the rule and stops early if there is none. Otherwise validateFooter
 * checks, in order, the layout count, each layout against the rule's layout map, the module count,
 * and each module against the rule's module map. Limit breaches are reported through inherited
 * helpers under the "ft" region key, and every finding goes into the one results object passed in.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.design.rules.core.FooterRuleDO;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;

import java.util.List;
import java.util.Map;

/**
 * A validator validates footer template rule.
 */
public class FooterRuleValidator extends AbstractRuleValidator<Page> {

    /**
     * Shared singleton with a private constructor; callers pass per-call state through the context
     * map.
     */
    public static final FooterRuleValidator INSTANCE = new FooterRuleValidator();

    private FooterRuleValidator() {
    }

    @Override
    protected void validateRule(Page footerJsonPage, Map<String, Object> context, ValidationResults<Void> results) {
        int applySite = getApplySite(context);
        FooterRuleDO footerRule = getFooterRule(applySite, results);
        // A null rule ends validation, because every later check needs the rule's limits and maps.
        if (footerRule == null) {
            return;
        }
        validateFooter(footerJsonPage, footerRule, applySite, results);
    }

    /**
     * validate footer template
     *
     * @param footerJsonPage gloabl footer template
     * @param footerRule     footer rule of page
     * @param results
     */
    private void validateFooter(Page footerJsonPage, FooterRuleDO footerRule, int applySite, ValidationResults<Void> results) {
        List<Layout> footerLayoutsList = footerJsonPage.getLayouts();
        validateFooterLayoutLimit(footerLayoutsList, footerRule, results);

        String pageName = getPageRegionName("ft");
        validateLayouts(footerLayoutsList, footerRule.getLayoutRuleMap(), pageName, results);
        // The modules of all layouts are collected once here. The same list is both counted and
        // handed on to the per-module checks.
        List<ModuleLayout> modulesList = validateFooterModuleLimit(footerLayoutsList, footerRule, results);
        final Map<Integer, ModuleRuleDO> moduleRulesMap = footerRule.getModuleRuleMap();
        validateModules(modulesList, moduleRulesMap, pageName, applySite, results);
    }

    private List<ModuleLayout> validateFooterModuleLimit(List<Layout> footerLayoutsList, FooterRuleDO footerRule, ValidationResults<Void> results) {
        List<ModuleLayout> modulesList = getModulesList(footerLayoutsList);
        final int moduleSize = modulesList.size();
        int maxModuleSize = footerRule.getMaxModule();
        // Only a strictly larger count is an error. With a maximum of 3, three modules pass and
        // four add one limit error.
        if (moduleSize > maxModuleSize) {
            validateModuleLimit("ft", moduleSize, maxModuleSize, results);
        }
        return modulesList;
    }

    protected void validateFooterLayoutLimit(List<Layout> footerLayoutsList, FooterRuleDO footerRule, ValidationResults<Void> results) {
        final String regionKey = "ft";
        final int layoutsSize = footerLayoutsList.size();
        int maxLayoutSize = footerRule.getMaxLayout();
        // Layouts beyond the limit add a single error carrying both the actual count and the
        // maximum, not one error per extra layout.
        if (layoutsSize > maxLayoutSize) {
            validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
        }
    }

}
