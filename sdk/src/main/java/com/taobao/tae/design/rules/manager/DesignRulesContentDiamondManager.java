/*
 * Spring-managed manager for product design-rule XML. Before storing, it parses the XML into a
 * ProductRuleDO, sets the publish time, and serializes it back for the base publish. Every update
 * arriving from Diamond is handed to the RuleLoader, marked as coming from Diamond.
 */
package com.taobao.tae.design.rules.manager;

import com.taobao.tae.design.rules.core.ProductRuleDO;
import com.taobao.tae.design.rules.core.RuleLoader;
import com.taobao.tae.design.rules.core.RuleParser;
import com.taobao.tae.design.rules.util.RuleFileSourceEnum;
import com.taobao.tae.design.rules.util.Rules;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesignRulesContentDiamondManager extends BaseRuleContentDiamondManager {
	@Autowired
	private RuleLoader ruleLoader;
	
	@Autowired
	private RuleParser ruleParser;
	
	@Override
	public boolean publish(String id, String ruleContent) {
		// XML that cannot be parsed is rejected before the base publish, so the id list is not
		// touched in that case.
		ProductRuleDO productRule = ruleParser.parseProductRule(ruleContent);
		if (productRule == null) {
			if (logger.isErrorEnabled()) {
				String message = String.format("发布产品[ID：%s]装修规则XML内容失败，原因是XML内容无法反序列化！内容如下：%s", id, ruleContent);
				logger.error(message);
			}
			return false;
		}
		productRule.setPublishTimeMills(System.currentTimeMillis());
		String designRulesXMLContent = Rules.parseProductRuleXMLContent(productRule);
		return super.publish(id, designRulesXMLContent);
	}

	@Override
	protected void ruleContentUpdated(String ruleId, String ruleContent) {
		// This covers hook calls that come before Spring has injected the loader.
		if (ruleLoader == null) {
			if (logger.isErrorEnabled()) {
				String message = "Bug? Spring 没有注入RuleLoader？";
				logger.error(message);
			}
		} else if (ruleLoader.loadRule(ruleId, ruleContent, RuleFileSourceEnum.DIAMOND)) {
			if (logger.isInfoEnabled()) {
				String message = String.format("更新装修[产品ID：%s]成功！内容为：%s！", ruleId, ruleContent);
				logger.info(message);
			}
		}
	}
}
