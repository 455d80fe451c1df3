/*
 * Lists the product rules. It fetches the list from the rule container and exposes it as
 * productRulesList, which the base class forwards to
 * /META-INF/design_rules_pages/design/rules/list.jsp.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DesignRulesListProcessor extends AbstractDesignRulesViewProcessor {

	@Override
	public String requestURIMapping() {
		return "/design/rules/list";
	}

	@Override
	protected void handleModel(HttpServletRequest request,
		ApplicationContextSupport applicationContextSupport,
			Map<String, Object> model) throws Exception {

		// Requires a non-null context, because it is dereferenced without a check.
		RuleContainer ruleContainer = applicationContextSupport
				.getRuleContainer();
		List<ProductRuleDO> productRulesList = ruleContainer
				.getProductRulesList();
		model.put("productRulesList", productRulesList);
	}
}
