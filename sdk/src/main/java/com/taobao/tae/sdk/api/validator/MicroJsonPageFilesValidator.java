/*
 * Validates the JSON page files of a micro template and the page count per page type. doValidate
 * collects the JSON page files under the template directory and runs the shared JSON page file
 * validator on each, using the same context and results. It then counts the site template's
 * declared pages by type. Each count is checked against the page rule looked up for the template's
 * apply site and that type. All errors go into the caller's results.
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

public class MicroJsonPageFilesValidator extends AbstractValidator<SiteTemplate, String> {
	/**
	 * 单例
	 */
	public final static MicroJsonPageFilesValidator INSTANCE = new MicroJsonPageFilesValidator();

	private static final JsonPageFileValidator jsonPageFileValidator = JsonPageFileValidator.INSTANCE;
	private static final PageRuleValidator pageRuleValidator = PageRuleValidator.INSTANCE;

	private MicroJsonPageFilesValidator() {
	}

	@Override
	protected void doValidate(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) throws NullPointerException, IllegalArgumentException,
			RuntimeException {

		String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
		Set<File> jsonFilesSet = PageUtil.getJSONPagesSet(templateDirectoryAbsolutePath);

		// Every file is checked even after an earlier one fails, so one run reports all bad page
		// files.
		for (File jsonFile : jsonFilesSet) {
			jsonPageFileValidator.doValidate(jsonFile, context, results);
		}
		
		checkJsonPagesNum(siteTemplate, context, results);

	}

	private void checkJsonPagesNum(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results) {
		// Counts are keyed by page type ID. A page whose type matches no PageType value is not
		// counted, and a type with no pages gets no key, so it gets no count check. For example,
		// two pages of one type and one of another give a map of two entries with values 2 and 1.
		Map<Integer, Integer> pagesNum = Maps.newHashMap();
		Pages pages = siteTemplate.getPages();
		List<Page> page = pages.getPage();
		for (Page tempPage : page) {
			for (PageType pageType : PageType.values()) {
				if (pageType.equals(tempPage.getType())) {
					int pageNum = pagesNum.get(pageType.getID()) == null ? 0 : pagesNum.get(pageType.getID());
					pagesNum.put(pageType.getID(), pageNum + 1);
					break;
				}
			}
		}

		// Errors from the page rule lookup go into this separate set, so they never reach the
		// caller's results; only the count check below writes there.
		ValidationResults<Void> tmpResults = Validators.newValidationResults();
		for (Integer pageTypeID : pagesNum.keySet()) {
			int applysite = pageRuleValidator.getApplySite(siteTemplate, context, results);
			PageRuleDO pageRule = pageRuleValidator.getPageRule(applysite, pageTypeID, tmpResults);
			pageRuleValidator.validatePageNum(pageRule, pagesNum.get(pageTypeID), results);
		}

	}

}
