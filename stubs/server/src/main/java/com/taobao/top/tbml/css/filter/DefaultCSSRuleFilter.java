/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): writes selectors{declarations}, nothing for a rule without declarations. */
package com.taobao.top.tbml.css.filter;

import java.util.List;

public class DefaultCSSRuleFilter implements CssRuleFilter {

	@Override
	public void applyFilter(SelectorManager selectorManager, List<CssAttribute> attributes, StringBuilder builder) {
		if (attributes.isEmpty() || selectorManager.getSelectors().isEmpty()) {
			return;
		}
		builder.append(selectorManager.toStringBuilder()).append('{');
		for (CssAttribute attribute : attributes) {
			attribute.toStringBuilder(builder).append(';');
		}
		builder.append('}');
	}
}
