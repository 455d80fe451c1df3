/*
 * Reads, saves, updates and deletes module-instance parameters and their options through two DAOs,
 * and picks the database or the module descriptor file according to the system mode. Reads load
 * each parameter from the parameter DAO, then replace its options with the ones stored under its
 * ID. Writes save a parameter first, so its generated ID can be set on each option before that
 * option is saved. In production mode an update deletes all the instance's stored parameters and
 * saves a newly built list; in development mode the descriptor file is edited instead. Lookups
 * fall back to the descriptor's declared params when the database yields nothing.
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
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.SDKSystemUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块参数相关
 */
@Service("moduleParameterManager")
public class ModuleParameterManager extends BaseManager {

	@Autowired
	private ModuleParameterDAO moduleParameterDAO;
	@Autowired
	private ModuleParameterOptionDAO moduleParameterOptionDAO;

	/**
	 * <p>
	 * 移除模块实例的所有参数及参数选项
	 * </p>
	 * 
	 * @param moduleInstanceID
	 * @throws RuntimeException
	 */
	public void removeModuleParameters(Integer moduleInstanceID) throws RuntimeException {
		// Loads through getModuleParametersList so each parameter's options list has just been
		// reloaded from the option DAO. The inner loop therefore deletes the options stored under
		// that parameter's ID. An instance with no parameters deletes nothing.
		List<ModuleParameter> moduleParametersList = getModuleParametersList(moduleInstanceID);
		for (ModuleParameter moduleParameter : moduleParametersList) {
			// 删除参数
			moduleParameterDAO.delete(moduleParameter);
			// 删除参数选项
			for (ModuleParameterOption option : moduleParameter.getOptions()) {
				moduleParameterOptionDAO.delete(option);
			}
		}
	}

	/**
	 * <p>
	 * 移除模块实例的所有参数及参数选项
	 * </p>
	 * 
	 * @param moduleID
	 * @throws RuntimeException
	 */
	public void removeModuleParametersByModuleID(String moduleID) throws RuntimeException {
		// Uses the raw DAO list rather than the reloaded one, so options are fetched separately
		// below by each parameter's ID.
		List<ModuleParameter> moduleParametersList = moduleParameterDAO.getModuleParametersListByModuleID(moduleID);
		
		for (ModuleParameter moduleParameter : moduleParametersList) {
			// 删除参数
			moduleParameterDAO.delete(moduleParameter);
			// 删除参数选项
			Integer moduleParameterID = moduleParameter.getId();
			// The ID is read from the in-memory object, so the option lookup still works after the
			// parameter row has been deleted on the line above.
			List<ModuleParameterOption> options = moduleParameterOptionDAO.getModuleParameterOptionsByParamID(moduleParameterID);
			for (ModuleParameterOption option : options) {				
				moduleParameterOptionDAO.delete(option);
			}
		}
	}

	/**
	 * <p>
	 * 更新模块参数
	 * </p>
	 * 
	 * @param moduleInstanceID
	 * @param moduleTemplate
	 * @param pageFileName
	 * @param requestParametersMap
	 * @throws Exception
	 */
	public void updateModuleParameters(Integer moduleInstanceID, ModuleTemplate moduleTemplate, String pageFileName,
			Map<String, String[]> requestParametersMap) throws Exception {
		// In production the new list is built from the request before anything is removed, so an
		// exception while building it leaves the stored parameters untouched.
		if (SDKSystemUtil.isProductionMode()) {
			// 生产模式下使用数据库持久化数据
			List<ModuleParameter> moduleParametersList = ModuleParameterUtil.getModuleParametersList(pageFileName,
					moduleTemplate, moduleInstanceID, requestParametersMap);
			// 移除模块实例的原有配置参数
			removeModuleParameters(moduleInstanceID);
			// 保存模块配置参数
			saveModuleParameters(moduleParametersList);
		} else {
			// 开发模式下更新模块参数文件中的数据
			ModuleParameterUtil.updateModuleParameters(moduleTemplate, requestParametersMap);
		}
	}

	/**
	 * <p>
	 * 保存模块参数到数据库
	 * </p>
	 * 
	 * @param moduleParametersList
	 * @throws RuntimeException
	 */
	public void saveModuleParameters(List<ModuleParameter> moduleParametersList) throws RuntimeException {
		// The parameter must be saved before its options because save returns the ID each option
		// is linked by. For example, if save returns 42, every option of that parameter is saved
		// with moduleParameterID 42.
		for (ModuleParameter param : moduleParametersList) {
			Integer moduleParameterID = moduleParameterDAO.save(param);
			for (ModuleParameterOption option : param.getOptions()) {
				option.setModuleParameterID(moduleParameterID);
				moduleParameterOptionDAO.save(option);
			}
		}
	}

	/**
	 * <p>
	 * 更新模块参数
	 * </p>
	 * 
	 * @param moduleParametersList
	 * @throws RuntimeException
	 */
	public void updateModuleParameters(List<ModuleParameter> moduleParametersList) throws RuntimeException {
		// Unlike saveModuleParameters, options are not given the parameter ID here, so each option
		// must already carry it.
		for (ModuleParameter moduleParameter : moduleParametersList) {
			moduleParameterDAO.update(moduleParameter);
			for (ModuleParameterOption option : moduleParameter.getOptions()) {
				moduleParameterOptionDAO.update(option);
			}
		}
	}

	/**
	 * <p>
	 * 获取指定模块实例的所有参数
	 * </p>
	 * 
	 * @param moduleInstanceID
	 * @return
	 */
	@Nonnull
	@ReadOnly
	public List<ModuleParameter> getModuleParametersList(Integer moduleInstanceID) {
		List<ModuleParameter> moduleParametersList = moduleParameterDAO
				.getModuleParametersList(moduleInstanceID);
		for (ModuleParameter moduleParameter : moduleParametersList) {
			Integer moduleParameterID = moduleParameter.getId();
			List<ModuleParameterOption> moduleParameterOptions = moduleParameterOptionDAO
					.getModuleParameterOptionsByParamID(moduleParameterID);
			// Clearing before addAll makes the entity's options match the option store exactly;
			// repeated loads of the same entity do not pile up duplicates.
			moduleParameter.getOptions().clear();
			moduleParameter.getOptions().addAll(moduleParameterOptions);
		}
		// Only the list is read-only; the ModuleParameter objects in it, and their option lists,
		// were changed in place above.
		return Collections.unmodifiableList(moduleParametersList);
	}

	/**
	 * <p>
	 * 获取模块参数
	 * </p>
	 * 
	 * @param templateDirectoryName
	 * @param moduleID
	 * @param moduleInstanceID
	 * @return
	 */
	@Nonnull
	@ReadOnly
	public List<ModuleParameter> getModuleParametersList(String templateDirectoryName, String moduleID,
			Integer moduleInstanceID) {
		List<ModuleParameter> moduleParametersList = null;
		// Outside production mode the database is not consulted, and the list stays null.
		// CollectionUtils.isNotEmpty treats null like an empty list, so both this case and a
		// production instance with no stored parameters fall through to the descriptor defaults.
		if (SDKSystemUtil.isProductionMode()) {
			moduleParametersList = getModuleParametersList(moduleInstanceID);
		}
		if (CollectionUtils.isNotEmpty(moduleParametersList)) {
			return moduleParametersList;
		}
		// 如果没有使用默认的
		moduleParametersList = Lists.newArrayList();
		// The descriptor is found under HTDOCS_PATH/templateDirectoryName, and each Param it
		// declares becomes an unsaved ModuleParameter.
		File templateDirectory = new File(SDKConstants.HTDOCS_PATH, templateDirectoryName);
		File moduleDescriptor = FileSystemUtil.moduleDescriptor(templateDirectory.getAbsolutePath(), moduleID);
		try {
			ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
			List<Param> paramsList = moduleTemplate.getAllParamsList();
			for (Param param : paramsList) {
				ModuleParameter moduleParameter = ModuleParameter.toModuleParameter(param);
				moduleParametersList.add(moduleParameter);
			}
		} catch (Exception e) {
			// A parse or conversion failure is logged, not thrown; the result holds whatever was
			// added before the failure, possibly nothing, which keeps the @Nonnull contract.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
		return Collections.unmodifiableList(moduleParametersList);
	}

	/**
	 * <p>
	 * 参数名称作key，获取模块参数
	 * </p>
	 * 
	 * @param templateDirectoryName
	 * @param moduleID
	 * @param moduleInstanceID
	 * @return
	 */
	@Nonnull
	@ReadOnly
	public Map<String, ModuleParameter> getModuleParametersMap(String templateDirectoryName, String moduleID,
			Integer moduleInstanceID) {
		List<ModuleParameter> moduleParametersList = getModuleParametersList(templateDirectoryName, moduleID,
				moduleInstanceID);
		// If two parameters share a name, the later one replaces the earlier, so the map can have
		// fewer entries than the list.
		Map<String, ModuleParameter> moduleParametersMap = Maps.newHashMapWithExpectedSize(moduleParametersList.size());
		for (ModuleParameter moduleParameter : moduleParametersList) {
			String name = moduleParameter.getName();
			moduleParametersMap.put(name, moduleParameter);
		}
		return Collections.unmodifiableMap(moduleParametersMap);
	}

}
