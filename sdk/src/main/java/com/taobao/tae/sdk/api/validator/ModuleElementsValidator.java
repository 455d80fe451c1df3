/*
 * Checks every element under a module's root element. Each element runs through four exclusion
 * validators: one for an id attribute and one each for style, script and link elements. Each CSS
 * class name on the element must either be in the configured whitelist or start with no
 * blacklisted prefix. Class names that fail become code 130/14 errors naming the module ID, which
 * is read from the context key "module.id".
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.util.JsoupUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;

class ModuleElementsValidator extends AbstractValidator<Element, String> {
	public static final ModuleElementsValidator INSTANCE = new ModuleElementsValidator();
	private final ModuleCSSFileValidator moduleCSSFileValidator = ModuleCSSFileValidator.INSTANCE;

	private ModuleElementsValidator() {
	}

	private final List<? extends NodeValidator> excludingNodeValidatorsList = Arrays
			.asList(new ExcludingElementAttributeValidator("id"), new ExcludingElementValidator("style"),
					new ExcludingElementValidator("script"), new ExcludingElementValidator("link"));

	@Override
	public void doValidate(Element moduleRootElement, Map<String, Object> context,
			ValidationResults<String> results)
					throws NullPointerException, IllegalArgumentException, RuntimeException {
		Set<String> moduleStyleClassSelectorsWhileLists = Configs.getModuleStyleClassSelectorsWhileLists();
		List<Element> allElements = JsoupUtil.getAllElements(moduleRootElement);
		for (Element element : allElements) {
			for (NodeValidator validator : excludingNodeValidatorsList) {
				// Whatever each validator returns is added to the results; what an element that
				// passes produces is decided by NodeValidator.
				results.add(validator.validate(element));
			}
			// 检查模块样式类选择器前缀是否合法
			Set<String> styleClasses = element.classNames();
			for (String styleClass : styleClasses) {
				// The whitelist is checked first, so a whitelisted class passes even when it
				// starts with a blacklisted prefix. For example, with blacklist {"tb-"} and
				// whitelist {"tb-box"}, "tb-box" passes and "tb-nav" fails.
				if (!moduleStyleClassSelectorsWhileLists.contains(styleClass)
						&& !isAllowedCssClassPrefix(styleClass)) {
					String moduleID = (String) context.get("module.id");
					ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 14, moduleID,
							element.tagName(), styleClass,
							Configs.getModuleStyleClassSelectorPrefixBlackList(), moduleStyleClassSelectorsWhileLists);
					results.add(result);
				}
			}
		}
	}

	private boolean isAllowedCssClassPrefix(String clazz) {
		// Blank class names count as allowed.
		if (StringUtils.isBlank(clazz)) {
			return true;
		}
		Set<String> blackList = Configs.getModuleStyleClassSelectorPrefixBlackList();
		for (String prefix : blackList.toArray(new String[0])) {
			if (clazz.startsWith(prefix)) {
				return false;
			}
		}
		return true;
	}
}
