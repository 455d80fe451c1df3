/*
 * Keeps the stored parameters of module instances and their options in step through two DAOs, one
 * for parameters and one for options. Saving always writes a parameter before its options, because
 * each option carries its parent's generated ID. Reads refill each parameter's option list from
 * the option DAO. In production mode an update replaces an instance's parameters by deleting them
 * and then inserting; outside it the update goes to ModuleParameterUtil and no DAO is touched.
 * Lookups by template directory fall back to the parameters declared in the module descriptor when
 * the database returns none.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.ModuleParameterDAO;
import com.taobao.tae.sdk.dao.ModuleParameterOptionDAO;
import com.taobao.tae.sdk.model.ModuleParameter;
import com.taobao.tae.sdk.model.ModuleParameterOption;
import com.taobao.tae.sdk.util.ModuleParameterUtil;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SDKSystemUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("moduleParameterManager")
public class ModuleParameterManager extends BaseManager {

	@Autowired
	private ModuleParameterDAO moduleParameterDAO;
	
	@Autowired
	private ModuleParameterOptionDAO moduleParameterOptionDAO;
	
	/**
	 * 移除指定模块实例的β参数
	 * @param moduleInstanceID 模块实例ID
	 */
	public void removeModuleParameters(Integer moduleInstanceID) throws RuntimeException {
		// The list comes back with its options loaded from the option DAO, so the inner loop
		// deletes the options currently stored for each parameter.
		List<ModuleParameter> moduleParametersList = getModuleParametersList(moduleInstanceID);
		for (ModuleParameter moduleParameter : moduleParametersList) {
			moduleParameterDAO.delete(moduleParameter);
			//清除所有option
			for (ModuleParameterOption option : moduleParameter.getOptions()) {
				moduleParameterOptionDAO.delete(option);
			}
		}
	}
	
	/**
	 * 移除指定模块的β参数
	 * @param moduleID β模块唯一标识
	 */
        public void removeModuleParametersByModuleID(String moduleID) throws RuntimeException {
        	List<ModuleParameter> moduleParametersList = moduleParameterDAO.getModuleParametersListByModuleID(moduleID);
        	for (ModuleParameter moduleParameter : moduleParametersList) {
        		moduleParameterDAO.delete(moduleParameter);
        		//清除所有option
        		Integer moduleParameterID = moduleParameter.getId();
        	    // Options are fetched by parameter ID from the option DAO rather than read from
        	    // the parameter object, so the stored rows are removed whatever the in-memory list
        	    // holds.
        	    List<ModuleParameterOption> options = moduleParameterOptionDAO.getModuleParameterOptionsByParamID(moduleParameterID);
        	    for (ModuleParameterOption option : options) {
        		moduleParameterOptionDAO.delete(option);
        	    }
        	}
        }

	/**
	 * 更新β参数<p>
	 * 生产模式下先将参数全部删除，然后重新插入。
	 * @param moduleInstanceID  模块实例id
	 * @param moduleTemplate
	 * @param requestParametersMap
	 */
	public void updateModuleParameters(Integer moduleInstanceID, ModuleTemplate moduleTemplate, String pageFileName, Map<String, String[]> requestParametersMap) throws Exception {
		if (SDKSystemUtil.isProductionMode()) {
			// The new list is built from the request before anything is deleted, so if building
			// throws, the stored parameters stay as they were.
			List<ModuleParameter> moduleParametersList = ModuleParameterUtil.getModuleParametersList(pageFileName, moduleTemplate, moduleInstanceID, requestParametersMap);
			this.removeModuleParameters(moduleInstanceID);
			this.saveModuleParameters(moduleParametersList);
		} else {
			// Outside production mode no DAO call is made; the change goes only through
			// ModuleParameterUtil with the template and the raw request map.
			ModuleParameterUtil.updateModuleParameters(moduleTemplate, requestParametersMap);
		}
	}
	
	/**
	 * 添加β参数
	 * @param moduleParametersList 参数
	 */
	public void saveModuleParameters(List<ModuleParameter> moduleParametersList) throws RuntimeException {
		for (ModuleParameter param : moduleParametersList) {
			// The parent must be saved first: save returns its generated key, cast to Integer,
			// which each option needs as its moduleParameterID before it is saved. A parameter
			// with two options gives one parameter insert followed by two option inserts carrying
			// the new ID.
			Integer moduleParameterID = (Integer) moduleParameterDAO.save(param);
			for (ModuleParameterOption option : param.getOptions()) {
				option.setModuleParameterID(moduleParameterID);
				moduleParameterOptionDAO.save(option);
			}
		}
	}
	
	/**
	 * 更新β参数
	 * @param moduleParametersList 模块实例的β参数
	 */
	public void updateModuleParameters(List<ModuleParameter> moduleParametersList) throws RuntimeException {
		//更新ModuleParameter及其ModuleParameterOption
		for (ModuleParameter moduleParameter :  moduleParametersList) {
		    // Each parameter and each of its options is updated in place; the option list is not
		    // compared with what is stored.
		    moduleParameterDAO.update(moduleParameter);
		    for (ModuleParameterOption option : moduleParameter.getOptions()) {
				moduleParameterOptionDAO.update(option);
			}
		}
	}
	
	/**
	 * 获取指定模块实例的β参数
	 * @param moduleInstanceID 模块实例ID
	 * @return 模块实例的β参数
	 */
	@ReadOnly
	@Nonnull
	public List<ModuleParameter> getModuleParametersList(Integer moduleInstanceID) {
		List<ModuleParameter> moduleParametersList = moduleParameterDAO.getModuleParametersList(moduleInstanceID);
		for (ModuleParameter moduleParameter : moduleParametersList) {
			Integer moduleParameterID = moduleParameter.getId();
			List<ModuleParameterOption> moduleParameterOptions = moduleParameterOptionDAO.getModuleParameterOptionsByParamID(moduleParameterID);
			// Clearing before adding replaces whatever options the object held, so repeated calls
			// do not duplicate entries; the returned list is read-only, but its elements are the
			// same mutable objects.
			moduleParameter.getOptions().clear();
			moduleParameter.getOptions().addAll(moduleParameterOptions);
		}
		
		return java.util.Collections.unmodifiableList(moduleParametersList);
	}
	
	/**
	 * 获取指定模块实例的β参数
	 * @param moduleInstanceID 模块实例ID
	 * @return 模块实例的β参数
	 */
	@ReadOnly
        @Nonnull
        public List<ModuleParameter> getModuleParametersList(String templateDirectoryName, String moduleID, Integer moduleInstanceID) {
                List<ModuleParameter> moduleParametersList = null;

                if (SDKSystemUtil.isProductionMode()) {
                        // Outside production mode the list stays null; a null list and an empty
                        // database result both fall through to the module descriptor below.
                        moduleParametersList = getModuleParametersList(moduleInstanceID);
                } 
		
		if (CollectionUtils.isNotEmpty(moduleParametersList)) {
		return moduleParametersList;
		}

	    moduleParametersList = Lists.newArrayList();
		// The descriptor is looked up under the htdocs path, in the named template directory, for
		// the given module ID; a parse failure is logged and yields an empty read-only list
		// instead of an exception.
		File templateDirectory = new File(SDKFileSystemUtil.getHtdocsPath(), templateDirectoryName);
		File moduleDescriptor = FileSystemUtil.moduleDescriptor(templateDirectory.getAbsolutePath(), moduleID);
		try {
			ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			List<Param> paramsList = moduleTemplate.getAllParamsList();
			for (Param param : paramsList) {
			     ModuleParameter moduleParameter = ModuleParameter.toModuleParameter(param);
			     moduleParametersList.add(moduleParameter);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
			   logger.error(e.getMessage(), e);
			}
		}

		return java.util.Collections.unmodifiableList(moduleParametersList);
	}

        @Nonnull
	@ReadOnly
	public Map<String, ModuleParameter> getModuleParametersMap(String templateDirectoryName, String moduleID, Integer moduleInstanceID) {
	    List<ModuleParameter> moduleParametersList = getModuleParametersList(templateDirectoryName, moduleID, moduleInstanceID);
	    // Keyed by parameter name; if two parameters share a name, the later one in the list
	    // replaces the earlier one.
	    Map<String, ModuleParameter> moduleParametersMap = Maps.newHashMapWithExpectedSize(moduleParametersList.size());

	    for (ModuleParameter moduleParameter : moduleParametersList) {
		String name = moduleParameter.getName();
		moduleParametersMap.put(name, moduleParameter);
	    }

	    return Collections.unmodifiableMap(moduleParametersMap);
	}

}
