/*
 * Builds Hibernate criteria queries over content, content-class and content-type records for one
 * user, optionally narrowed by id lists, a title keyword and category ids. Content lists are
 * fetched six rows per page in descending id order. When ids are given, sortContents reorders the
 * page to follow the caller's id order. Counting runs inside a HibernateCallback with a count
 * projection, while class and type lists are fetched without paging.
 */
package com.taobao.tae.sdk.dao;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.dao.impl.GenericHibernateDAO;
import com.taobao.tae.sdk.model.ContentClassDO;
import com.taobao.tae.sdk.model.ContentDO;
import com.taobao.tae.sdk.model.ContentTypeDO;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Repository;

@Repository("contentDAO")
public class ContentDAO extends GenericHibernateDAO<ContentDO, Long> {

	/**
	 * 根据条件分页查找出对应的资讯内容
	 * 
	 * @param userID
	 *            用户ID
	 * @param classId
	 *            自定义分类
	 * @param siteCategoryId
	 *            系统的文章分类
	 * @param keyword
	 *            搜索关键词
	 * @param pageNum
	 *            页码（从1开始）
	 * @param contentIDs
	 *            数据库主键ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ContentDO> queryContents(final Long userID,
			final Long classId, final Long siteCategoryId,
			final String keyword, final int pageNum,
			final Long... contentIDs) {
		
		// 构造Criteria实例
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(ContentDO.class);

		// A null varargs array and an empty one both mean no id filter, since only a non-empty
		// list adds the IN restriction.
		List<Long> contentIDsList = contentIDs == null ? Collections
				.emptyList() : Lists.newArrayList(contentIDs);
		// 条件：主键ID
		if (!contentIDsList.isEmpty()) {
			criteria.add(Restrictions.in("id", contentIDsList));
		}
		// 条件：用户ID
		criteria.add(Restrictions.eq("userId", userID));

		// 条件：关键字
		if (StringUtils.isNotBlank(keyword)) {
			// The keyword is wrapped in % on both sides, so it matches anywhere in the title; a
			// blank or null keyword adds no condition.
			criteria.add(Restrictions.like("title", "%" + keyword + "%"));
		}
		// 条件：自定义分类
		if (classId > 0) {
			// Only a positive class id filters; zero or a negative value means any class.
			criteria.add(Restrictions.eq("classId", classId));
		}
		// 条件：系统的文章分类
		if (siteCategoryId > 0) {
			criteria.add(Restrictions.eq("siteCategoryId", siteCategoryId));
		}

		// Newest-first order is set before paging, so page 1 holds the highest ids.
		criteria.addOrder(Order.desc("id"));

		// 列表分页，每页6条
		final int itemStartIndex = (pageNum - 1) * 6;

		// pageNum counts from 1, so page 3 starts at index 12 and returns rows 12 to 17; a page
		// past the end comes back empty.
		List<ContentDO> itemsList = getHibernateTemplate().findByCriteria(
				criteria, itemStartIndex, 6);

		// The copy lets sortContents overwrite positions without touching the list returned by the
		// template.
		List<ContentDO> sortedItemsList = Lists.newArrayList(itemsList);
		// 排序
		if (contentIDs != null) {
			this.sortContents(contentIDs, sortedItemsList);
		}

		return sortedItemsList;
	}

	/**
	 * 按照ids指定的顺序重新排列contentsList。
	 * 
	 * @param ids
	 * @param contentsList
	 */
	private void sortContents(final Long[] ids,
			final List<ContentDO> contentsList) {
		// copy content array
		final List<ContentDO> contentsListCopy = Lists.newArrayList(contentsList);

		// loop ids, find and switch
		int index = 0;
		// Walks ids in the caller's order and writes each matching row at the next free position,
		// reading from an untouched copy so overwritten slots can still be found. Example: ids [5,
		// 2, 8] with rows [8, 5] give [5, 8]; id 2 matches nothing and leaves index unchanged.
		for (int i = 0; i < Array.getLength(ids); i++) {
			final Long id = ids[i];
			for (ContentDO content : contentsListCopy) {
				final Long contentID = content.getId();

				if (contentID.equals(id)) {
					// switch content
					contentsList.set(index, content);
					index++;
					break;
				}
			}
		}
	}

	/**
	 * 根据userID字段查询指定用户的资讯内容数
	 * 
	 * @param userID
	 *            用户userID
	 * @param contentIDs
	 *            可选
	 * @return 資訊内容数
	 */
	public long getContentsCountByUserID(final Long userID,
			final Long... contentIDs) {

		// A missing or non-positive user id, or a null id array, gives 0. A call with no ids
		// passes an empty array and counts all of the user's contents.
		if (userID == null || userID < 1 || contentIDs == null) {
			return 0;
		}
		final List<Long> contentIDsList = contentIDs == null ? Collections
				.emptyList() : Lists.newArrayList(contentIDs);

		return getHibernateTemplate().execute(new HibernateCallback<Long>() {
			@Override
			public Long doInHibernate(Session session)
					throws HibernateException, SQLException {

				final Criteria criteria = session
						.createCriteria(ContentDO.class);
				criteria.add(Restrictions.eq("userId", userID));
				if (!contentIDsList.isEmpty()) {
					criteria.add(Restrictions.in("id", contentIDsList));
				}
				// The count projection makes the query return one row holding the number of
				// matching ids; an empty result is reported as 0.
				criteria.setProjection(Projections.count("id"));
				@SuppressWarnings("unchecked")
				List<Long> records = criteria.list();
				if (records.isEmpty())
					return 0l;
				return records.get(0);
			}
		});
	}

	/**
	 * 根据条件查找出对应的資訊类别
	 * 
	 * @param userID
	 *            用户ID
	 * @param siteCategoryId
	 *            系统的文章分类
	 * @param contentClassIDs
	 *            數據庫主键ID
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ContentClassDO> getContentClassList(final Long userID,
			final Long siteCategoryId, final Long... contentClassIDs) {
		// 构造Criteria实例
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(ContentClassDO.class);

		List<Long> contentClassIDsList = contentClassIDs == null ? Collections
				.emptyList() : Lists.newArrayList(contentClassIDs);

		// 条件：主键ID
		if (!contentClassIDsList.isEmpty()) {
			criteria.add(Restrictions.in("id", contentClassIDsList));
		}

		// 条件：用户ID
		criteria.add(Restrictions.eq("userId", userID));

		// 条件：系统的文章分类
		if (siteCategoryId > 0) {
			criteria.add(Restrictions.eq("siteCategoryId", siteCategoryId));
		}

		criteria.addOrder(Order.desc("id"));

		// HibernateTemplate applies no row limit when maxResults is 0, so every matching class is
		// returned in descending id order.
		List<ContentClassDO> itemsList = getHibernateTemplate()
				.findByCriteria(criteria, 0, 0);

		return itemsList;
	}

	/**
	 * 根据条件查找出对应的資訊类型
	 * 
	 * @param userID
	 *            用户ID
	 * @param siteCategoryId
	 *            系统的文章分类
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ContentTypeDO> getContentTypeList(final Long userID,
			final Long siteCategoryId) {
		// 构造Criteria实例
		final DetachedCriteria criteria = DetachedCriteria
				.forClass(ContentTypeDO.class);

		// 条件：用户ID
		criteria.add(Restrictions.eq("userId", userID));

		// 条件：系统的文章分类
		if (siteCategoryId > 0) {
			criteria.add(Restrictions.eq("siteCategoryId", siteCategoryId));
		}

		criteria.addOrder(Order.desc("id"));

		// As with classes, maxResults 0 returns all matching types.
		List<ContentTypeDO> typesList = getHibernateTemplate().findByCriteria(
				criteria, 0, 0);

		return typesList;
	}

	@Override
	public ContentDO findById(Long id) {
		ContentDO content = super.findById(id);

		return content;
	}

}
