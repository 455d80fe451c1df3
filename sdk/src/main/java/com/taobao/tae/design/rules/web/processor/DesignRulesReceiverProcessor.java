/*
 * Concrete upgrade handler bound to /design/rules/upgrade; its isProcessedPermission returns
 * false.
 */
package com.taobao.tae.design.rules.web.processor;

public class DesignRulesReceiverProcessor extends
		AbstractDesignRulesReceiverProcessor {

	@Override
	protected boolean isProcessedPermission() {
		return false;
	}

	@Override
	public String requestURIMapping() {
		return "/design/rules/upgrade";
	}

}
