/*
 * Reads and removes the layout columns that belong to one layout id. Reading uses a
 * query-by-example probe with only the layout id set. Removal runs one HQL bulk delete inside a
 * HibernateCallback and returns the number of rows affected.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.LayoutColumn;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository("layoutColumnDAO")
public class LayoutColumnDAO extends GenericHibernateDAO<LayoutColumn, Integer> {

	/**
	 * 根据布局序数ID, 来查询其中布局列的列表.
	 * 
	 * @param layoutID
	 *            布局序数ID
	 * @return 布局列列表
	 */
	public List<LayoutColumn> getLayoutColumnsList(final Integer layoutID) {
		// The fresh probe sets only layoutID, and findByExample matches on the probe's non-null
		// properties.
		final LayoutColumn layoutColumn = new LayoutColumn();
		layoutColumn.setLayoutID(layoutID);
		return findByExample(layoutColumn);
	}

	/**
	 * 移除指定布局ID的布局列列表.
	 * 
	 * @param layoutID
	 *            布局序数ID
	 * @return 删除的记录数
	 */
	public int removeLayoutColumnsList(final Integer layoutID) {
		return getHibernateTemplate().execute(
				new HibernateCallback<Integer>() {
					@Override
					public Integer doInHibernate(Session session)
							throws HibernateException, SQLException {

						// A bulk HQL delete removes the rows without loading the entities. The
						// entity name comes from the class name, and layoutID is bound as a named
						// parameter.
						Query query = session.createQuery("DELETE FROM "
								+ LayoutColumn.class.getName()
								+ " WHERE layoutID=:layoutID");
						query.setInteger("layoutID", layoutID);
						return query.executeUpdate();
					}

				});

	}
}
