/*
 * Checks whether each third-party widget placed on a page is allowed there. It records a message
 * in the shared ValidationResults for every refusal and returns false if any widget fails.
 * validate first hands the page data to an optional registered callback. It then builds two lookup
 * maps from the lists, one with widget counts per component id and one with component names per
 * id, and runs checkPageAndMaxNumAndScopeIsSupport on every widget. That method fetches the
 * module's rules from ExtModuleService, tests the scope through checkScope, then walks the
 * supported page entries with isSupportedPageType and notExceedMaxNum.
 */
package com.taobao.tae.design.rules.core;

import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.ExtModuleService;
import com.taobao.tae.design.rules.callback.CallbackContext;
import com.taobao.tae.design.rules.callback.ValidateCallback;
import com.taobao.tae.design.rules.validate.CommonValidateResult;
import com.taobao.tae.domain.ExtModInfoDO;
import com.taobao.tae.domain.SitePageDO;
import com.taobao.tae.domain.SiteWidgetDO;
import com.taobao.tae.domain.TaeComponentDO;
import com.taobao.tae.domain.TaeResultDO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsvModuleRuleValidator {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Injected by Spring, and the setter below can also replace it; every widget validated causes
	 * one query on it.
	 */
	@Autowired
	private ExtModuleService extModuleService;

	public void setExtModuleService(ExtModuleService extModuleService) {
		this.extModuleService = extModuleService;
	}

	public boolean validate(Integer pageType, String pageName, List<SiteWidgetDO> isvWidgetList,
			List<TaeComponentDO> componentList, String scope, //
			ValidationResults<Void> validateResults, SitePageDO sitePageDO) {
		// When a callback is registered under this key, it runs before any checking and receives
		// the page type, name, both lists and the page object; scope and validateResults are not
		// passed to it.
		if (CallbackContext.getCallback("isvModuleCallback") != null) {
			ValidateCallback isvModuleCallback = CallbackContext
					.getCallback("isvModuleCallback");
			Map context = new HashMap();
			context.put("pageType", pageType);
			context.put("pageName", pageName);
			context.put("isvWidgetList", isvWidgetList);
			context.put("componentList", componentList);
			context.put("sitePageDO", sitePageDO);
			isvModuleCallback.execute(context);
		}
		/** 记录页面中已经添加过的组件数量 能快速计算最多添加多少个模块 **/
		Map<Integer, Integer> alreadyHasComps = buildIsvWidgetExitNumMap(isvWidgetList);
		/** 构建组件id和名称映射 **/
		Map<Integer, String> compIdNameMap = buildComponentIdNameMap(componentList);
		// 定义最终结果
		Boolean validateRet = true;
		// There is no early exit: every widget is checked even after one fails, so validateResults
		// collects all messages, and an empty widget list returns true.
		for (SiteWidgetDO siteWidgetDO : isvWidgetList) {
			boolean validateResult = checkPageAndMaxNumAndScopeIsSupport(siteWidgetDO, pageType,
					pageName, alreadyHasComps, scope, compIdNameMap, validateResults);
			if (!validateResult) {
				validateRet = false;
			}
		}
		return validateRet;

	}

	/**
	 * 构建组件id和名称映射
	 * 
	 * @param componentList
	 * @return
	 */
	private Map<Integer, String> buildComponentIdNameMap(List<TaeComponentDO> componentList) {
		Map<Integer, String> comIdNameMap = new HashMap<Integer, String>();
		for (TaeComponentDO taeComponentDO : componentList) {
			// A later entry with the same id overwrites the earlier name.
			comIdNameMap.put(taeComponentDO.getId(), taeComponentDO.getName());
		}
		return comIdNameMap;

	}

	/**
	 * Counts widgets per component id over the whole list, so every widget of a component is later
	 * judged against the same total; for example, three widgets with id 7 give {7=3}.
	 */
	private Map<Integer, Integer> buildIsvWidgetExitNumMap(List<SiteWidgetDO> isvWidgetList) {
		Map<Integer, Integer> alreadyHasComps = new HashMap<Integer, Integer>();
		for (SiteWidgetDO isvWidget : isvWidgetList) {
			alreadyHasComps.put(isvWidget.getComponentId(),
					alreadyHasComps.get(isvWidget.getComponentId()) == null ? 1 : alreadyHasComps
							.get(isvWidget.getComponentId()) + 1);
		}
		return alreadyHasComps;
	}

	/**
	 * 判断scope区域是否合法
	 * 
	 * @param supportAreas
	 * @param scope
	 * @return
	 */
	private Boolean checkScope(String supportAreas, String scope) {
		// 判断是否支持这个在这个区域添加
		List<String> areas = Arrays.asList(supportAreas.split(","));
		// Translates the section codes hd, bd and ft to the area numbers used in supportAreas; any
		// other scope is compared as given, so a scope of "2" also matches area 2.
		if (scope.equals("hd")) {
			scope = "1";
		} else if (scope.equals("bd")) {
			scope = "2";
		} else if (scope.equals("ft")) {
			scope = "3";
		}
		// Areas are matched as exact strings after splitting on commas, so "1, 2" yields " 2",
		// which does not match "2".
		if (areas.contains(scope)) {
			return true;
		}
		return false;
	}

	/**
	 * 检测页面类型、模块最多个数和scope是否支持
	 * 
	 * @return
	 */
	private Boolean checkPageAndMaxNumAndScopeIsSupport(SiteWidgetDO siteWidgetDO,
			Integer pageType, String pageName, Map<Integer, Integer> alreadyHasComps, //
			String scope, Map<Integer, String> comIdNameMap, //
			ValidationResults<Void> validateResults) {
		// scope是否有效:
		// Scope表示该模块在哪些区域可以被添加(1:页头;2:内容区;3:页尾)

		// 需要调用扩展组件服务
		TaeResultDO<ExtModInfoDO> resultDO = extModuleService.queryExtModuleById(siteWidgetDO
				.getComponentId().longValue());

		// With no module from the service, defaults apply: page types 1 to 4 each with a limit of
		// 2, and only area 2, which is what bd maps to.
		ExtModInfoDO extModInfoDO = resultDO.getModule();
		if (extModInfoDO == null) {
			/** 默认数据 **/
			extModInfoDO = new ExtModInfoDO();
			extModInfoDO.setSupportPages("1:2,2:2,3:2,4:2");
			extModInfoDO.setSupportAreas("2");

		}
		// Each entry has the form pageType:maxNum.
		String[] supportPages = extModInfoDO.getSupportPages().split(",");

		String supportAreas = extModInfoDO.getSupportAreas();
		// 检测scope是否合法
		Boolean isSupportScope = checkScope(supportAreas, scope);
		// Scope is checked before page type, so a widget in a wrong area gets only the area
		// message and its count is never checked.
		if (!isSupportScope) {
			// 不支持在当前scope添加组件
			if (scope.equals("bd")) {
				// 针对内容区报一个新的错误
				validateResults.add(new CommonValidateResult(comIdNameMap.get(siteWidgetDO
						.getComponentId()) + "模块不允许在" + pageName + "添加"));

			} else {
				// If componentList lacks this id, the name lookup gives null and the message
				// starts with the text null.
				validateResults
						.add(new CommonValidateResult(comIdNameMap.get(siteWidgetDO
								.getComponentId())
								+ "模块不允许在"
								+ getScopeName(scope)
								+ "区域添加"));

			}
			return Boolean.FALSE;
		}
		// Only the first entry whose page type matches decides; later entries for the same type
		// are never reached.
		for (String pageAndMaxNumString : supportPages) {
			String[] pageAndMaxNum = pageAndMaxNumString.split(":");

			/*** 首先获取当前页面已经添加的个数 ****/
			Integer isvWidgetNum = alreadyHasComps.get(siteWidgetDO.getComponentId());
			// 是否支持这种类型的页面
			if (isSupportedPageType(pageType, pageAndMaxNum[0])) {
				// 检测添加的个数是否超过limiNum
				if (notExceedMaxNum(pageAndMaxNum[1], isvWidgetNum)) {
					return Boolean.TRUE;
				} else {
					validateResults.add(new CommonValidateResult(comIdNameMap.get(siteWidgetDO
							.getComponentId())
							+ "模块在"
							+ pageName
							+ "最多只能添加"
							+ pageAndMaxNum[1]
							+ "个"));

					return Boolean.FALSE;
				}
			}
		}
		// 遍历完了发现没有符合当前页面类型的支持，返回false
		validateResults.add(new CommonValidateResult(comIdNameMap.get(siteWidgetDO
				.getComponentId())
				+ "模块不允许在" + pageName + "添加"));
		return Boolean.FALSE;

	}

	/**
	 * 对比当前添加数量是否超出allowedMaxNum
	 * 
	 * @param allowedMaxNum
	 * @param alreadyHasNum
	 * @return true:not exceed maxNum; false:exceed maxNum;
	 */
	private boolean notExceedMaxNum(String allowedMaxNum, Integer alreadyHasNum) {
		// Equal counts pass, so a limit of 2 with 2 widgets returns true; a non-numeric limit
		// throws NumberFormatException.
		return !(alreadyHasNum > Integer.parseInt(allowedMaxNum));
	}

	/**
	 * 判断当前所处的pageType是否支持
	 * 
	 * @param pageType
	 * @param supportedPageType
	 * @return
	 */
	private boolean isSupportedPageType(Integer pageType, String supportedPageType) {
		// pageType is unboxed for the comparison, so a null pageType throws NullPointerException.
		return pageType == Integer.parseInt(supportedPageType) ? true : false;
	}

	/**
	 * 获取当前scope的name
	 * 
	 * @param scope
	 * @return
	 */
	private String getScopeName(String scope) {
		// Any scope other than hd or bd gets the footer label, so a numeric scope such as "1" is
		// also named footer.
		if (scope.equals("hd")) {
			return "页头";
		} else if (scope.equals("bd")) {
			return "内容";
		} else {
			return "页尾";
		}
	}


}
