/*
 * Finds the option rows of one module parameter: it matches an example ModuleParameterOption
 * carrying only the parameter id, through the inherited query-by-example lookup.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.ModuleParameterOption;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("moduleParameterOptionDAO")
public class ModuleParameterOptionDAO extends GenericHibernateDAO<ModuleParameterOption, Integer> {

	/**
	 * 通过模块参数id获得其ModuleParameterOption列表
	 * 
	 * @param moduleParameterID
	 * @return
	 */
	public List<ModuleParameterOption> getModuleParameterOptionsByParamID(
			Integer moduleParameterID) {
		// Only moduleParameterID is matched.
		ModuleParameterOption example = new ModuleParameterOption();
		example.setModuleParameterID(moduleParameterID);
		// Nothing sorts the list, so options come back in whatever order the query returns them.
		return super.findByExample(example);
	}

}
