/*
 * Shows one product rule. It reads the product id from the request, looks up that rule in the rule
 * container and exposes it to the details page as productRule.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;
import com.taobao.tae.design.rules.util.Rules;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DesignRulesDetailsProcessor extends
		AbstractDesignRulesViewProcessor {

	@Override
	public String requestURIMapping() {
		return "/design/rules/details";
	}

	@Override
	protected void handleModel(HttpServletRequest request,
			ApplicationContextSupport applicationContextSupport,
			Map<String, Object> model) throws Exception {
		String ruleId = Rules.getProductID(request);
		RuleContainer ruleContainer = applicationContextSupport
				.getRuleContainer();
		// A null lookup result is stored unchanged under productRule.
		ProductRuleDO productRule = ruleContainer.getProductRule(ruleId);
		model.put("productRule", productRule);
	}

}
