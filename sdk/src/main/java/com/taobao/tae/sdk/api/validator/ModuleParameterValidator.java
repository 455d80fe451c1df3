/*
 * Validates a module template's parameters and records each problem as an error result with major
 * code 130 and a minor code naming the rule. doValidate works on the template's full parameter
 * list in three passes. The first pass finds names that repeat. The second checks that each
 * non-blank value resolves under its declared parameter type. The third runs only for local
 * modules and checks parameters shown as item or category forms. Every check appends to the shared
 * results and none stops the others, so one call reports all problems at once. The size and
 * text-localisation checks are separate protected methods that doValidate does not call.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Maps;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.model.FormType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.ParameterType;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 模块参数校验器
 */
public class ModuleParameterValidator extends AbstractSDKValidator<ModuleTemplate>{
	
	/**
	 * Shared singleton; the private constructor below means every caller goes through this
	 * instance.
	 */
	public static final ModuleParameterValidator INSTANCE = new ModuleParameterValidator();

	private ModuleParameterValidator(){
		
	}
	
	/**
	 * Combined with minor codes such as 19, 36, 39, 40 and 41 to select the error message.
	 */
	private static final int majorErrorCode = 130;

	/**
	 * 参数进行校验
	 */
	protected void doValidate(ModuleTemplate moduleTemplate, Map<String, Object> context, ValidationResults<String> results)
			throws NullPointerException, IllegalArgumentException, RuntimeException {

		// 获取到模块所有的参数列表
		List<Param> paramsList = moduleTemplate.getAllParamsList();

		String moduleID = moduleTemplate.getId();

		/**
		 * 校验参数重名
		 */
		validateDuplicatedParams(moduleID, paramsList, results);

		/**
		 * 校验参数类型和参数值
		 */
		validateParaemeterType(moduleID, paramsList, results);

		/**
		 * 校验本地化模块的特殊参数的类型
		 */
		if ( ModuleUtil.isLocalModule(moduleID)) {
			// Both checks run on every parameter, but each returns at once unless the parameter's
			// form type is its own, so a parameter gets at most one of the two.
			for (Param p : paramsList) {
				validateItemParameter(moduleID, p, results);
				validateCategoryParameter(moduleID, p, results);
			}
		}

	}

	/**
	 * 校验参数类型和默认值
	 * 
	 * @param moduleID
	 * @param paramsList
	 * @param results
	 */
	protected void validateParaemeterType(String moduleID, List<Param> paramsList, ValidationResults<String> results) {

		for (Param param : paramsList) {
			validateParaemeterType(moduleID, param, results);
		}

	}

	/**
	 * 校验参数类型和默认值
	 * 
	 * @param moduleID
	 * @param p
	 * @param results
	 */
	protected void validateParaemeterType(String moduleID, Param p, ValidationResults<String> results) {

		ParameterType ptype = p.getPtype();
		String pvalue = p.getValue();

		// pvalue不为空
		if (StringUtils.isNotBlank(pvalue)) {

			// 校验值是否和类型匹配
			Object realValue = ptype.resolveValue(pvalue);
			
			// A null from resolveValue means the text cannot be read as the declared type; blank
			// values never reach this point, so an empty default always passes.
			if (null == realValue ) {
				addErrorResult(results, majorErrorCode, 41, moduleID,
						p.getName(), ptype.value(), p.getValue(), ptype.getLabel(ptype.value()));
			}

		}
	}

	/**
	 * 校验宝贝类型
	 * 
	 * @param moduleID
	 * @param p
	 * @param results
	 */
	protected void validateItemParameter(String moduleID, Param p, ValidationResults<String> results) {

		// Non-item forms are ignored here; the category check handles its own form separately.
		FormType formType = p.getFormType();

		// form type必须是item, 才做处理
		if (FormType.ITEM_FORM.equals(formType)) {

			ParameterType ptype = p.getPtype();

			// 校验参数类型, 宝贝的参数类型必须是"item"
			if ( !ParameterType.ITEM.equals(ptype)) {

				// The same localized label is used for both the type error (39) and the
				// default-value error (40), so one parameter can produce both.
				String label = getMessage("item.param.label");

				// form type item ， 参数的类型type必须是item
				addErrorResult(results, majorErrorCode, 39,
						moduleID, label, p.getName(), ptype.value(), ParameterType.ITEM.value());
			}

			// Any non-blank default is rejected because an item must be chosen by the user when
			// the template is created.
			String pval = p.getValue();

			// 校验参数默认值, 商品的默认值，必须是用户选择(必须关联到工作区实际商品)
			if (StringUtils.isNotBlank(pval)) {

				String label = getMessage("item.param.label");

				// form type = item的参数必须指定为用户选择（为空），否则创建模板的时候无法对应到具体宝贝。
				addErrorResult(results, majorErrorCode, 40,
						moduleID, label, p.getName(), pval);
			}

		}
	}

	/**
	 * 校验类目类型
	 * 
	 * @param moduleID
	 * @param p
	 * @param results
	 */
	protected void validateCategoryParameter(String moduleID, Param p, ValidationResults<String> results) {

		FormType formType = p.getFormType();
		
		// 只有form type = category的参数才做校验
		if (FormType.CATEGORY_FORM.equals(formType)) {

			ParameterType ptype = p.getPtype();

			// 校验参数类型, 类目的参数类型必须是"category"
			if (! ParameterType.CATEGORY.equals(ptype)) {

				String label = getMessage("category.param.label");

				// form type = category的参数类型，必须是CATEGORY
				addErrorResult(results, majorErrorCode, 39,
						moduleID, label, p.getName(), ptype.value(), ParameterType.CATEGORY.value());
			}

			// Follows the item rule: any non-blank default on a category form produces error 40.
			String pval = p.getValue();

			// 校验参数默认值, 类目的默认值，必须是用户选择(必须关联到工作区实际类目)
			if (StringUtils.isNotBlank(pval)) {

				String label = getMessage("category.param.label");

				addErrorResult(results, majorErrorCode,
						40, moduleID, label,
						p.getName(), pval);
			}

		}
	}

	/**
	 * 校验模块参数个数不超过上限
	 * 
	 * @param moduleID
	 * @param params
	 * @param results
	 */
	protected void validateParamsSize(String moduleID, Collection<Param> params, ValidationResults<String> results) {

		int paramsSize = params.size();
		int maxParamsSize = Configs.getModuleParametersMaxSize();

		// The limit itself is allowed. With a maximum of 20, twenty parameters pass and twenty-one
		// produce error 36, which carries both counts.
		if (paramsSize > maxParamsSize) {
			addErrorResult(results, majorErrorCode, 36, moduleID,
					paramsSize, maxParamsSize);
		}

	}

	/**
	 * 文本参数和文本域参数支持本地化，对之进行校验
	 * 
	 * @param moduleID
	 * @param params
	 * @param results
	 */
	protected void validateTextParamWithLocalImage(String moduleID, Collection<Param> params,
			ValidationResults<String> results) {

		for (Param param : params) {

			// Every other form type is skipped without checking.
			FormType formType = param.getFormType();

			// 只校验文本，文本域参数
			if (FormType.TEXT.equals(formType) || FormType.TEXTAREA.equals(formType)) {

				// 文本，文本域参数必须开启本地化编辑
				if ( !param.withLocalImage()) {

					// Error 20 is raised for each text or textarea parameter whose local-image
					// editing is off.
					ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
							20, moduleID, param.getName());

					results.add(result);
				}

			}
		}

	}

	/**
	 * 参数列表中参数名不重复
	 * 
	 * @param moduleID
	 * @param paramsList
	 * @param results
	 */
	protected Map<String, Param> validateDuplicatedParams(String moduleID, List<Param> paramsList,
			ValidationResults<String> results) {

		// Keyed by parameter name; the first parameter with a given name is the one kept.
		Map<String, Param> paramsMap = Maps.newHashMapWithExpectedSize(paramsList.size());

		for (Param param : paramsList) {

			String parameterName = param.getName();

			// 参数名重复
			if (paramsMap.containsKey(parameterName)) {

				ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode,
						19, moduleID, parameterName);

				results.add(result);

			} else {
				paramsMap.put(parameterName, param);
			}
		}

		// doValidate ignores this map; it is returned for callers that want parameters by name.
		return paramsMap;
	}

}
