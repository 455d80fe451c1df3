/*
 * Applies parameter values submitted from a page to a module template's Param objects.
 * updateModuleParameters edits options and values in place and writes the template back to
 * module.xml when anything changed. getModuleParametersList sets values and option selection from
 * the request, then converts each editable param into a ModuleParameter tagged with template,
 * page, module and instance IDs. Both change the template's own Param and Option objects, so later
 * reads of the template see the request's values.
 */
package com.taobao.tae.sdk.util;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.model.FormType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Option;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.Parameters;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.model.ModuleParameter;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.collections.MapUtils;

/**
 * 模块参数工具类
 **/
public abstract class ModuleParameterUtil{
	
	
	
	/**
	 * 更新模块参数
	 * @param moduleTemplate 模块模板
	 * @param requestParametersMap  上一次页面用户设置的结果
	 * @throws Exception 
	 */
	public static void updateModuleParameters(ModuleTemplate moduleTemplate, Map<String, String[]> requestParametersMap) throws Exception{
		// A null or empty map leaves the template untouched and writes nothing, so the checkbox
		// clearing below is skipped as well.
		if(MapUtils.isEmpty(requestParametersMap)){
			return;
		}
		boolean changed = false;
		Parameters parameters = moduleTemplate.getParameters();
		if(parameters == null){
			return;
		}
		List<Param> allParamsList = parameters.getAllParamsList();
		// Recorded before the request loop so that the final pass, which clears checkbox params
		// missing from the request, runs only when at least one checkbox param exists.
		boolean hascheckbox = false;
		for(Param tempfilterParam:allParamsList)
		{
			FormType formType = tempfilterParam.getFormType();
			if( FormType.CHECKBOX.equals(formType)){
				hascheckbox = true;
				break;
			}
		}
		Map<String, Param> paramsMap = parameters.getParamsMap();
		for(Map.Entry<String, String[]> paramEntry : requestParametersMap.entrySet()){
			
			String parameterName = paramEntry.getKey();
			Param param = paramsMap.get(parameterName);
			//不处理品类、商品、内容关联类以及内容相关参数
			if(param == null || ModuleUtil.isCategoryParam(param)  || ModuleUtil.isItemParameter(param) || ModuleUtil.isContentClassParam(param) || ModuleUtil.isContentParameter(param)){
				continue;
			}
			String[] parameterValues = paramEntry.getValue();
			
			// A null value array counts as no values, so every option of that param is cleared
			// below.
			parameterValues = parameterValues==null ? new String[]{} : parameterValues;
			
			if(param.withOptions()){//选项
				List<Option> optionsList = param.getOptionsList();
				//模块参数包含options子参数
				for(Option option : optionsList){
					// Each option ends up selected only if some request value equals its value;
					// e.g. values ["a"] over options a and b selects a and clears b.
					boolean withoutParameterValue = true;
					//查找如果已经前台存在key的参数，则将其标识为选中的option
					for(String parameterValue : parameterValues){
						String optionValue = option.getValue();
						if(optionValue.equals(parameterValue)){
							option.setSelected("selected");
							changed = true;
							withoutParameterValue= false;
							break;
						}
					}
					//option未选中
					if(withoutParameterValue){
						option.setSelected(null);
					}
				}
			}else {//非选项卡
				// Only the first value is used; the param is updated and counted as a change only
				// when that value is non-null and differs from the stored one.
				if(parameterValues.length > 0){
					String parameterValue = parameterValues[0];
					if(parameterValue != null){
						String previewParameterValue = param.getValue();
						if(!parameterValue.equals(previewParameterValue)){
							param.setValue(parameterValue);
							changed = true;
						}
					}
				}
			}
		}
		
		//如果模块存在checkbox参数，但请求中没有该checkbox参数，则将原来已勾选的option移除
		if(hascheckbox){
			// Any checkbox param not named in the request has all its options cleared, and changed
			// becomes true whenever such a param has at least one option.
			for(Param tempfilterParam:allParamsList)
			{
			FormType formType = tempfilterParam.getFormType();
			if( FormType.CHECKBOX.equals(formType) && !requestParametersMap.containsKey(tempfilterParam.getName()))
			{
				List<Option> checkboxoption =tempfilterParam.getOptionsList();
				for (Option option : checkboxoption){
					option.setSelected(null);
					changed = true;
				}
			}
			}
		}
		//如果参数发生变化并且该模块模板的描述文件存在，则将模块模板写回描述文件
		File moduleDescriptor = new File(moduleTemplate.getModuleDirectoryAbsolutePath(), "module.xml");
		if(changed && moduleDescriptor.exists()){
			TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
		}
	}

	
	/**
	 * 从模块模板获取模块参数列表，过滤掉只读、禁用、商品相关以及品类相关的参数
	 * @param pageFileName 页面文件名称
	 * @param moduleTemplate 模块模板
	 * @param moduleInstanceID 模块实例ID
	 * @param requestParametersMap 用户在页面上所选择的模块参数
	 * @return 模块参数列表
	 */
	@Nonnull
	public static List<ModuleParameter> getModuleParametersList(String pageFileName, ModuleTemplate moduleTemplate, Integer moduleInstanceID, Map<String, String[]> requestParametersMap){
		
		// The module's SiteTemplate must be non-null, since its ID is read unconditionally.
		String moduleID = moduleTemplate.getId();
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		String templateID = siteTemplate.getId();
		List<Param> paramsList = moduleTemplate.getAllParamsList();
		List<ModuleParameter> moduleParameters = Lists.newArrayListWithCapacity(paramsList.size());
		for(Param param : paramsList){
			//忽略只读、禁用、商品相关以及品类相关参数
			if(param.isReadonly() || param.isDisabled() || ModuleUtil.isItemParameter(param) || ModuleUtil.isCategoryParam(param)){
				continue;
			}
			
			String parameterName = param.getName();
			List<Option> optionsList = param.getOptionsList();
			// requestParametersMap must not be null, since get is called on it directly; a name
			// absent from it yields no values.
			String[] parameterValues = requestParametersMap.get(parameterName);
			parameterValues = parameterValues == null ? new String[]{} : parameterValues;
			// The value becomes the last one. With values ["a","b"], the value becomes "b" and
			// options "a" and "b" are both selected.
			for(String parameterValue : parameterValues){
				param.setValue(parameterValue);
			}
			//根据参数值设置选项的选中状态
			if(parameterValues.length > 0){
				for(Option option : optionsList){
					String optionValue = option.getValue();
					option.setSelected(null);
					for(String parameterValue : parameterValues){
						if(optionValue.equals(parameterValue)){
							option.setSelected("selected");
						}
					}
				}
			}
			// Conversion happens after the param has been updated, so the result carries the
			// request's values and selection.
			ModuleParameter moduleParameter = ModuleParameter.toModuleParameter(param);
			moduleParameter.setTemplateID(templateID);
			moduleParameter.setPageFile(pageFileName);
			moduleParameter.setModuleID(moduleID);
			moduleParameter.setModuleInstanceID(moduleInstanceID);
			moduleParameters.add(moduleParameter);
		}
		return moduleParameters;
	}
}
