/*
 * Reads the parameter rows of module instances through query-by-example. Each of the three lookups
 * sets one key on a blank ModuleParameter (the DOM id, the instance id or the module id) and
 * returns every matching row in query order.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.ModuleParameter;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("moduleParameterDAO")
public class ModuleParameterDAO extends GenericHibernateDAO<ModuleParameter, Integer> {

	/**
	 * 通过模块实例的domID，得到其参数实例
	 * 
	 * @param moduleDomID
	 * @return
	 */
	public List<ModuleParameter> getModuleParametersListModuleDomID(
			String moduleDomID) {
		ModuleParameter exampleInstance = new ModuleParameter();
		exampleInstance.setModuleDomID(moduleDomID);
		// No sorting is applied, and an empty list means no parameter is stored under that DOM id.
		List<ModuleParameter> moduleParametersList = this.findByExample(exampleInstance);
		return moduleParametersList;
	}

	/**
	 * 通过模块实例id得到所有的参数值实例
	 * 
	 * @param moduleInstanceID
	 * @return
	 */
	public List<ModuleParameter> getModuleParametersList(
			Integer moduleInstanceID) {
		ModuleParameter exampleInstance = new ModuleParameter();
		exampleInstance.setModuleInstanceID(moduleInstanceID);
		List<ModuleParameter> moduleParametersList = this.findByExample(exampleInstance);
		return moduleParametersList;
	}

	/**
	 * 通过模块id得到它的所有参数值实例列表
	 * @param moduleID
	 * @return
	 */
	public List<ModuleParameter> getModuleParametersListByModuleID(String moduleID) {
		ModuleParameter exampleInstance = new ModuleParameter();
		exampleInstance.setModuleID(moduleID);
		// Here the module id is a String, whereas the lookup above takes an Integer instance id.
		List<ModuleParameter> moduleParametersList = this.findByExample(exampleInstance);
		return moduleParametersList;
	}

}
