/*
 * Shows one page rule. It looks up the product rule by product id and, when that is found, the
 * page rule by page prototype id, then exposes both to the page.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;
import com.taobao.tae.design.rules.util.Rules;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PageRuleDetailsProcessor extends AbstractDesignRulesViewProcessor {

	@Override
	public String requestURIMapping() {
		return "/design/rules/page/details";
	}

	@Override
	protected void handleModel(HttpServletRequest request,
			ApplicationContextSupport applicationContextSupport,
			Map<String, Object> model) throws Exception {

		String productID = Rules.getProductID(request);
		RuleContainer ruleContainer = applicationContextSupport
				.getRuleContainer();
		ProductRuleDO productRule = ruleContainer.getProductRule(productID);
		// 可能存在js资源引用不存在的产品ID的情况
		Integer pagePrototypeID = Rules.getPagePrototypeID(request);
		PageRuleDO pageRule = null;
		// Without a product rule, pageRule stays null and no page lookup happens.
		if (productRule != null) {
			Map<Integer, PageRuleDO> pageRulesMap = productRule.getPageRulesMap();
			pageRule = pageRulesMap.get(pagePrototypeID);
		}
		// Both keys are always set, possibly to null, unlike the module view, which omits levels
		// it cannot reach.
		model.put("pageRule", pageRule);
		model.put("productRule", productRule);
	}

}
