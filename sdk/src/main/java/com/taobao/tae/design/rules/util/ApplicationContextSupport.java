package com.taobao.tae.design.rules.util;

import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.manager.DesignRulesContentDiamondManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the design-rules pages take from the Spring context: the rule container and the manager of
 * the rules' contents.
 */
@Component("applicationContextSupport")
public class ApplicationContextSupport {

	@Autowired
	private RuleContainer ruleContainer;

	@Autowired
	private DesignRulesContentDiamondManager designRulesContentDiamondManager;

	public RuleContainer getRuleContainer() {
		return ruleContainer;
	}

	public DesignRulesContentDiamondManager getDesignRulesContentDiamondManager() {
		return designRulesContentDiamondManager;
	}
}
