/*
 * Validates every JSON page file found in a template directory, passing each to the shared
 * single-file validator. It then counts the template's listed pages by page type and checks each
 * count against the page rule for the template's apply site. Per-file findings and count errors go
 * into one results object, while errors from looking up page rules are gathered separately and not
 * reported.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Maps;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.PageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 验证每个模板目录下所有 JSON 页面文件
 */
public class JsonPageFilesValidator extends AbstractValidator<SiteTemplate, String> {

    public static final JsonPageFilesValidator INSTANCE = new JsonPageFilesValidator();

    private static final JsonPageFileValidator jsonPageFileValidator = JsonPageFileValidator.INSTANCE;

    private static final PageRuleValidator pageRuleValidator = PageRuleValidator.INSTANCE;

    private JsonPageFilesValidator() {
    }

    @Override
    protected void doValidate(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) throws NullPointerException, IllegalArgumentException, RuntimeException {
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        // The set of files comes from the template directory itself, not from the page list. Files
        // are validated in the set's iteration order.
        Set<File> jsonFilesSet = PageUtil.getJSONPagesSet(templateDirectoryAbsolutePath);
        for (File jsonFile : jsonFilesSet) {
            jsonPageFileValidator.doValidate(jsonFile, context, results);
        }
        // The count check runs after all files, so it applies even when individual files produced
        // errors.
        checkJsonPagesNum(siteTemplate, context, results);
    }

    private void checkJsonPagesNum(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) {
        // Maps page type ID to the number of listed pages of that type. Two pages of one type and
        // one of another give two entries, with counts 2 and 1.
        Map<Integer, Integer> pagesNum = Maps.newHashMap();
        Pages pages = siteTemplate.getPages();
        List<Page> page = pages.getPage();
        for (Page tempPage : page) {
            // A page whose type equals no PageType value is not counted. The break stops after the
            // first match.
            for (PageType pageType : PageType.values()) {
                if (pageType.equals(tempPage.getType())) {
                    int pageNum = pagesNum.get(pageType.getID()) == null ? 0 : pagesNum.get(pageType.getID());
                    pagesNum.put(pageType.getID(), pageNum + 1);
                    break;
                }
            }
        }
        // Rule lookup errors go into this temporary collection, which is never copied into the
        // results.
        ValidationResults<Void> tmpResults = Validators.newValidationResults();
        for (Integer pageTypeID : pagesNum.keySet()) {
            // The apply site is resolved again for every page type, and any error from resolving
            // it is added to the real results each time.
            int applysite = pageRuleValidator.getApplySite(siteTemplate, context, results);
            PageRuleDO pageRule = pageRuleValidator.getPageRule(applysite, pageTypeID, tmpResults);
            // Each type's page count is compared against the rule fetched for that type and site.
            pageRuleValidator.validatePageNum(pageRule, pagesNum.get(pageTypeID), results);
        }
    }
}
