/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): writes a filtered rule. */
package com.taobao.top.tbml.css.filter;

import java.util.List;

public interface CssRuleFilter {

	void applyFilter(SelectorManager selectorManager, List<CssAttribute> attributes, StringBuilder builder);
}
