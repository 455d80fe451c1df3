/*
 * Checks a parsed JSON page against the design rule for its apply site and page type. Both numbers
 * must be put into the context through setApplySiteAndPageTypeID before validation. validateRule
 * reads them back and fetches the PageRuleDO; if a rule exists, it runs the body checks. Those
 * checks cover the layout count, the layouts and the module count, then each module against the
 * rule's per-module map, reusing the module list from the count check.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.PageType;

import java.util.List;
import java.util.Map;

public class PageRuleValidator extends AbstractRuleValidator<Page> {

    public static final PageRuleValidator INSTANCE = new PageRuleValidator();

    private PageRuleValidator() {
        super();
    }

    protected static final String PAGE_TYPE_ID_CONTEXT_NAME = "design-rules:page.type.id";

    /**
     * Both values go into the caller's map, so that same map must then be passed to validation.
     * The page type ID is stored boxed as an Integer, and getPageTypeID casts it back.
     */
    public void setApplySiteAndPageTypeID(int applySite, int pageTypeID, Map<String, Object> context) {
        this.setApplySite(applySite, context);
        context.put(PAGE_TYPE_ID_CONTEXT_NAME, pageTypeID);
    }

    protected int getPageTypeID(Map<String, Object> context) {
        Integer pageTypeID = (Integer) context.get(PAGE_TYPE_ID_CONTEXT_NAME);
        if (pageTypeID == null) {
            // A missing page type is treated as a caller error and throws, rather than adding a
            // validation result.
            throw new IllegalArgumentException(getMessage("page.type.id.not.found.in.context"));
        }
        return pageTypeID;
    }

    @Override
    protected void validateRule(Page jsonPage, Map<String, Object> context,
                                ValidationResults<Void> results) throws NullPointerException,
            IllegalArgumentException, RuntimeException {
        int applySite = getApplySite(context);
        int pageTypeID = getPageTypeID(context);
        PageRuleDO pageRule = getPageRule(applySite, pageTypeID, results);
        // A null rule ends this page's validation with no further checks.
        if (pageRule == null) return;
        validatePageRule(jsonPage, pageRule, context, results);
    }

    protected void validatePageRule(Page jsonPage, PageRuleDO pageRule, Map<String, Object> context, ValidationResults<Void> results) {
        validateBodyLayoutLimit(jsonPage, pageRule, results);
        validateBodyLayouts(jsonPage, pageRule, results);
        List<ModuleLayout> modulesList = validateBodyModuleLimit(jsonPage, pageRule, results);
        Map<Integer, ModuleRuleDO> moduleRulesMap = pageRule.getModuleRulesMap();
        int applySite = getApplySite(context);
        validateModules(modulesList, moduleRulesMap, pageRule.getPageName(), applySite, results);
    }

    /**
     * Required pages must appear at least once and at most maxAppend times; optional pages are
     * only held to the upper bound. With maxAppend 2, a required page with count 0 or 3 gets an
     * error, while an optional page with count 0 passes.
     */
    protected void validatePageNum(PageRuleDO pageRule, Integer pageNum, ValidationResults<String> results) {
        Integer maxAppend = pageRule.getMaxAppend();
        if (pageRule.getRequired() && (pageNum == 0 || pageNum > maxAppend)) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(140, 15, maxAppend, PageType.fromValue(pageRule.getPagePrototypeId()).getLabel(), pageNum);
            results.add(result);
        }
        if (!pageRule.getRequired() && pageNum > maxAppend) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(140, 15, maxAppend, PageType.fromValue(pageRule.getPagePrototypeId()).getLabel(), pageNum);
            results.add(result);
        }
    }

    protected List<ModuleLayout> validateBodyModuleLimit(Page jsonPage, PageRuleDO pageRule, ValidationResults<Void> results) {
        String pageRegionKey = "bd";
        List<ModuleLayout> modulesList = getModulesList(jsonPage);
        int moduleSize = modulesList.size();
        int maxModuleSize = pageRule.getMaxModule();
        // Reaching the limit is allowed: with a limit of 4, four body modules pass, while five
        // call validateModuleLimit("bd", 5, 4).
        if (moduleSize > maxModuleSize) {
            validateModuleLimit(pageRegionKey, moduleSize, maxModuleSize, results);
        }
        return modulesList;
    }

    protected void validateBodyLayoutLimit(Page jsonPage, PageRuleDO pageRule, ValidationResults<Void> results) {
        if (pageRule == null) return;
        String regionKey = "bd";
        List<Layout> layoutsList = jsonPage.getLayouts();
        int layoutsSize = layoutsList.size();
        int maxLayoutSize = pageRule.getMaxLayout();
        // The same rule applies to layouts: a count equal to getMaxLayout passes.
        if (layoutsSize > maxLayoutSize) {
            validatePageLayoutLimit(regionKey, layoutsSize, maxLayoutSize, results);
        }
    }
}
