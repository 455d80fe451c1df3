package com.taobao.tae.design.rules.util;

/**
 * The rule sources in use: the rules come from Diamond, the local rule files are the default ones.
 */
public final class RuleFileSourceStrategy {

	public static RuleFileSourceEnum diamondRuleFileSource = RuleFileSourceEnum.DIAMOND;

	public static RuleFileSourceEnum defaultRuleFileSource = RuleFileSourceEnum.LOCAL;

	private RuleFileSourceStrategy() {
	}
}
