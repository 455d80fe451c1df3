/*
 * Writes module stylesheet rules back out, keeping only rules whose selector is scoped to the
 * module's class. When the selector manager's filter is a ModuleCssFilter, it reads that filter's
 * map from selector name to parsed attributes. It checks each selector for a part ending in "."
 * plus the module class name, and records an error message for each selector that fails. Each
 * passing selector is appended to the builder together with its attributes. Any other filter is
 * handed to the library's DefaultCSSRuleFilter.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.CssFilter;
import com.taobao.top.tbml.css.filter.DefaultCSSRuleFilter;
import com.taobao.top.tbml.css.filter.SelectorManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模块样式 过滤：
 * <ol>
 * <li>上下文检测：选择器须包含以 `.模块类名` 结尾的片段</li>
 * <li>输出：按选择器输出已解析的属性</li>
 * </ol>
 * 
 * @see ModuleUtil
 */
public class ModuleCssRuleFilter extends AbstractSdkCssRuleFilter {
	private static final Logger logger = LoggerFactory.getLogger(SdkCssFilter.class);

	private static final String LEFT_PARENTHESIS = "{";
	private static final String RIGHT_PARENTHESIS = "}";
	private static final String TAB = "\t";
	private static final String COLON = ":";
	private static final Object SEMICOLON = ";";

	private final String moduleClassName;

	private final String fullSelectorPrefix;
    private final String selectorPrefix;
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	/**
	 * Both prefixes are derived from the class name: for "tam-body", selectorPrefix is ".tam-body"
	 * and fullSelectorPrefix is "#page #content  .tam-body", with two spaces before the class.
	 */
	public ModuleCssRuleFilter(String moduleClassName) {
		this.moduleClassName = moduleClassName;
		this.selectorPrefix = "." + moduleClassName;
		this.fullSelectorPrefix = "#page #content  " + this.selectorPrefix;
	}

	public String getFullSelectorPrefix() {
		return fullSelectorPrefix;
	}

	public String getSelectorPrefix() {
		return selectorPrefix;
	}

	public String getModuleClassName() {
		return moduleClassName;
	}

	@Override
	public void applyFilter(SelectorManager selectors, List<CssAttribute> attributes, StringBuilder builder) {
		CssFilter cssFilter = selectors.getCssFilter();
		if (cssFilter instanceof ModuleCssFilter) {
			ModuleCssFilter moduleCssFilter = (ModuleCssFilter)selectors.getCssFilter();
			LinkedHashMap<String, LinkedHashMap<String, String>> cssRulesMap = moduleCssFilter.getCssRulesMap();
			if(logger.isInfoEnabled()) {
				logger.info("cssRulesMap: " + cssRulesMap);
			}
			ArrayList<ArrayList<String>> selectorsList = selectors.getSelectors();
			for (List<String> selector : selectorsList) {
				// The check starts as failed, and any single part ending with the prefix clears
				// it. For example, "div.tam-body" passes, but ".tam-body-x" and ".other" do not.
				boolean error = true;
				// 选择器中存在以 模块样式类名 结尾的片段即为合法
				for (String _selector : selector) {
					if (_selector.endsWith(this.selectorPrefix)) {
						error = false;
					}
				}
				// The name is the lookup key into cssRulesMap, so it must be built the same way as
				// when SdkCssFilter filled that map.
				String selectorName = ModuleUtil.getSelectorName(selector);

				if(moduleCssFilter == null) {
					error = false;
				}
				if (error) {
					String errorMessage = defaultMessage.getMessage("invalid.module.selector", new Object[] {selectorName});
					if (logger.isWarnEnabled()) {
						logger.warn(errorMessage);
					}
					// The message goes into the parent's error list as well as the log, and the
					// rule is left out of the output.
					super.addErrorMessage(errorMessage);
				}
				
				boolean ok = !error;
				if (ok) {
					LinkedHashMap<String, String> cssAttributesMap = cssRulesMap.get(selectorName);

					// selectorName
					builder.append(selectorName).append(LEFT_PARENTHESIS).append(SystemUtils.LINE_SEPARATOR);
					// attributes
					for (Map.Entry<String, String> entry : cssAttributesMap.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						builder.append(TAB).append(key).append(COLON).append(value).append(SEMICOLON).append(SystemUtils.LINE_SEPARATOR);
					}

					builder.append(RIGHT_PARENTHESIS).append(SystemUtils.LINE_SEPARATOR);
					
					if (logger.isInfoEnabled()) {
						logger.info(builder.toString());
					}
				}
			}
		} else {
			new DefaultCSSRuleFilter().applyFilter(selectors, attributes, builder);
		}
	}
}
