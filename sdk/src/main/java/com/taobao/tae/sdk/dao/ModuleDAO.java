package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.model.LayoutColumn;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.util.ModuleOrderComparator;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository("moduleDAO")
public class ModuleDAO extends GenericHibernateDAO<Module, Integer> {

	public static final int PROTOTYPE_MODULE_LAYOUT_ID = -1;

	@Autowired
	private LayoutColumnDAO layoutColumnDAO;

	private final String htdocsAbsolutePath = SDKFileSystemUtil.htdocs()
			.getAbsolutePath();

	/**
	 * 通过区块块的layoutColumnID，得到其包含的模块列表
	 * 
	 * @param layoutColumnID
	 * @return
	 */
	public List<Module> getModulesList(Integer layoutColumnID) {
		// Only layoutColumnID is set on the example, so a null id does not narrow the query.
		Module module = new Module();
		module.setLayoutColumnID(layoutColumnID);
		List<Module> modulesList = this.findByExample(module);
		// The list is sorted in memory, so callers get the comparator's order whatever order the
		// query returns.
		Collections.sort(modulesList, ModuleOrderComparator.INSTNACE);
		return modulesList;
	}

	/**
	 * 得到布局内的所有模块实例，一次调用查一张布局的所有区块列
	 * 
	 * @param layoutID
	 * @return
	 */
	public List<Module> getModulesListByLayoutID(Integer layoutID) {
		List<LayoutColumn> layoutColumnsList = layoutColumnDAO
				.getLayoutColumnsList(layoutID);
		// Returning early here avoids building "IN ()", which is not valid HQL.
		if (layoutColumnsList.isEmpty()) {
			return Collections.emptyList();
		}
		List<Module> modulesList = null;
		// 拼接按区块列id查询模块的HQL
		final StringBuilder sqlBuilder = new StringBuilder("FROM "
				+ Module.class.getName() + " WHERE layoutColumnID IN (");
		// The Integer ids are appended without quoting. For example, columns 3 and 7 give "...
		// WHERE layoutColumnID IN (3,7)" once the trailing comma is removed.
		for (LayoutColumn layoutColumn : layoutColumnsList) {
			Integer layoutColumnID = layoutColumn.getId();
			sqlBuilder.append(layoutColumnID).append(",");
		}
		// 删除最后一个无用的","
		sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
		sqlBuilder.append(")");
		modulesList = getHibernateTemplate().execute(new HibernateCallback<List<Module>>() {
			@SuppressWarnings("unchecked")
			public List<Module> doInHibernate(Session session)
					throws HibernateException, SQLException {
				Query query = session.createQuery(sqlBuilder.toString());
				return query.list();
			}

		});

		// Unlike getModulesList, this list is not sorted by module order.
		return modulesList;
	}


	/** The prototype module (of no layout column) with the prototype id, or null. */
	public Module getPrototypeModule(Integer prototypeID) {
		Module example = new Module();
		example.setLayoutColumnID(PROTOTYPE_MODULE_LAYOUT_ID);
		example.setPrototypeID(prototypeID);
		List<Module> prototypes = findByExample(example);
		return prototypes.isEmpty() ? null : prototypes.get(0);
	}

	/**
	 * The prototype module of the module.xml's module: the stored one with its module id, else a new
	 * one whose prototype id is its own id. Null for a null template. Synchronized, so that the
	 * template sync at start and a request make one prototype of a module, not two.
	 */
	public synchronized Module createPrototypeModuleIfAbsent(ModuleTemplate moduleTemplate) {
		if (moduleTemplate == null) {
			return null;
		}
		Module example = new Module();
		example.setLayoutColumnID(PROTOTYPE_MODULE_LAYOUT_ID);
		example.setModuleID(moduleTemplate.getId());
		List<Module> prototypes = findByExample(example);
		Module prototype = prototypes.isEmpty() ? null : prototypes.get(0);
		if (prototype == null) {
			prototype = example;
			prototype.setName(moduleTemplate.getName());
			prototype.setPrototypeID(0);
			prototype.setPrototypeID(save(prototype));
			update(prototype);
		}
		prototype.setModuleTemplate(moduleTemplate);
		return prototype;
	}
}
