package com.taobao.tae.design.rules.util;

/**
 * Where design rules are read from: the configuration centre (Diamond) or the local rule files
 * (META-INF/tae-design-rules/design_rules_&lt;id&gt;.xml).
 */
public enum RuleFileSourceEnum {
	DIAMOND, LOCAL
}
