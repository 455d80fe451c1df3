/*
 * Spring service that passes system-module queries straight to SystemModuleDAO: a lookup of one
 * module by short name and version, and a list of all modules. It adds no checks or changes of its
 * own.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.sdk.dao.SystemModuleDAO;
import com.taobao.tae.sdk.manager.SystemModuleDOManager;
import com.taobao.tae.sdk.model.SystemModuleDO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemModuleDOManager")
public class SystemModuleDOManagerImpl implements SystemModuleDOManager {
	@Autowired
	private SystemModuleDAO systemModuleDAO ;
	@Override
	public SystemModuleDO findModuleByShortName(String shortName,String version) {
		return systemModuleDAO.findModuleByShortName(shortName,version);
	}
	@Override
	public List<SystemModuleDO> queryAllSystemModules() {
		return systemModuleDAO.findAll();
	}

}
