/*
 * Shows one module rule. It finds the product rule by product id, then the page rule by page
 * prototype id, then the module rule by module prototype id, and stores each level it finds under
 * its own model key.
 */
package com.taobao.tae.design.rules.web.processor;

import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PageRuleDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;
import com.taobao.tae.design.rules.util.Rules;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ModuleRuleDetailsViewProcessor extends
		AbstractDesignRulesViewProcessor {

	@Override
	public String requestURIMapping() {
		return "/design/rules/module/details";
	}

	@Override
	protected void handleModel(HttpServletRequest request,
			ApplicationContextSupport applicationContextSupport,
			Map<String, Object> model) throws Exception {

		String productID = Rules.getProductID(request);
		RuleContainer ruleContainer = applicationContextSupport
				.getRuleContainer();
		ProductRuleDO productRule = ruleContainer.getProductRule(productID);
		// Each level is looked up only when the previous one exists. A missing product leaves the
		// model empty, and a missing page leaves only productRule.
		if (productRule != null) {
			model.put("productRule", productRule);
			int pagePrototypeID = Rules.getPagePrototypeID(request);
			PageRuleDO pageRule = productRule.getPageRulesMap().get(pagePrototypeID);
			if (pageRule != null) {
				model.put("pageRule", pageRule);
				int modulePrototypeID = Rules.getModulePrototypeID(request);
				// The int id is autoboxed as the map key. A missing module still stores the
				// moduleRule key with a null value.
				ModuleRuleDO moduleRule = pageRule.getModuleRulesMap().get(
						modulePrototypeID);
				model.put("moduleRule", moduleRule);
			}
		}
	}

}
