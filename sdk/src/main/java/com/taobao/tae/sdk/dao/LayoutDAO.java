/*
 * Looks up page layouts through Hibernate, mostly by query-by-example: a method fills a blank
 * Layout with the fields to match and passes it to the inherited findByExample, which ignores null
 * properties. The results come back in one of three shapes: an id-keyed map for one page, a single
 * layout for a template, page, type and order slot with a fallback from head to foot, or every
 * layout of a template directory.
 */
package com.taobao.tae.sdk.dao;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.Layout;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository("layoutDAO")
public class LayoutDAO extends GenericHibernateDAO<Layout, Integer> {

	public Map<Integer, Layout> getLayoutsMap(String templateDirectoryName,
			String pageFileName) {
		// 使用LinkedHashMap，保持查询结果的顺序

		Map<Integer, Layout> layoutsMap = Maps.newLinkedHashMap();
		Layout exampleInstance = new Layout();
		exampleInstance.setTemplateDirectoryName(templateDirectoryName);
		exampleInstance.setPageFileName(pageFileName);
		// Matching rows become entries keyed by id, and the LinkedHashMap keeps the query order,
		// so rows fetched with ids 7 then 2 also iterate as 7 then 2.
		List<Layout> layoutsList = this.findByExample(exampleInstance);
		for (Layout layout : layoutsList) {
			Integer layoutID = layout.getId();
			layoutsMap.put(layoutID, layout);
		}
		return layoutsMap;

	}

	// 依据根据模板名称，页面，区块，排序，得到区块对象
	public Layout getLayout(String templateDirectoryName, String pageFileName,
			String layoutTypeName, int layoutOrder) {
		// 查询区块时，使用的样本实例
		Layout layout = new Layout();
		// 主要元素是区块名称
		layout.setName(layoutTypeName);
		LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
		layout.setOrder(layoutOrder);
		layout.setPageFileName(pageFileName);
		layout.setTemplateDirectoryName(templateDirectoryName);
		// The prototype id is derived from the type named by layoutTypeName, so a row must agree
		// on both its name and its type to match.
		layout.setPrototypeID(layoutType.getValue());
		List<Layout> layoutsList = this.findByExample(layout);
		// 如果查询的是头部，且没有返回值，就查找尾部
		if (LayoutType.HEAD.equals(layoutType) && layoutsList.isEmpty()) {
			// The head type's name is cleared so it does not narrow the match; the prototype id
			// selects the footer. Order, page and template stay as they were for the head lookup.
			layout.setName(null);
			layout.setPrototypeID(LayoutType.FOOT.getValue());
			layoutsList = this.findByExample(layout);
		}
		// When several rows match, only the first is returned; with no match, even after the
		// footer retry, the result is null.
		return layoutsList.isEmpty() ? null : layoutsList.get(0);
	}
	
	/**
	 * Unlike the example-based lookups, this one uses an explicit equality on
	 * templateDirectoryName and returns the layouts of every page of the template.
	 */
	public List<Layout> getLayout(String templateDirName) {
		DetachedCriteria criteria = DetachedCriteria.forClass(Layout.class);
		criteria.add(Restrictions.eq("templateDirectoryName", templateDirName));
		List<Layout> layouts = getHibernateTemplate().findByCriteria(criteria);
		return layouts;
	}
}
