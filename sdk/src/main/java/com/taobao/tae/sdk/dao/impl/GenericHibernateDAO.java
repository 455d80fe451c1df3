/*
 * Base class for the Hibernate DAOs. At construction it captures the entity class from the
 * subclass's generic superclass and uses that class for id lookup and for every criteria query.
 * Save, update and delete pass the entity straight to Spring's HibernateTemplate. The
 * query-by-example and criteria lookups both build a DetachedCriteria on the captured class and
 * run it through the template.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.sdk.dao.GenericDAO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public abstract class GenericHibernateDAO<T, ID extends Serializable> extends HibernateDaoSupport
		implements GenericDAO<T, ID> {

	private Class<T> persistentClass;

	@SuppressWarnings("unchecked")
	public GenericHibernateDAO() {
		// Reads the first type argument of the direct superclass, so the cast works only when a
		// subclass directly extends a concrete form such as GenericHibernateDAO<Layout, Integer>.
		this.persistentClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public T findById(ID id) {
		return getHibernateTemplate().get(persistentClass, id);
	}

	/**
	 * Returns the identifier that Hibernate assigned, cast to ID.
	 */
	public ID save(@Nonnull T domain) {
		return (ID) getHibernateTemplate().save(domain);
	}

	public void update(@Nonnull T domain) {
		getHibernateTemplate().saveOrUpdate(domain);
	}

	public void delete(@Nonnull T domain) {
		getHibernateTemplate().delete(domain);
	}

	public List<T> findAll() {
		return findByCriteria();
	}

	public List<T> findByExample(@Nonnull T exampleInstance, String... excludedProperties) {
		DetachedCriteria criteria = DetachedCriteria.forClass(persistentClass);
		// Example leaves out null properties, so only the set fields filter; excludedProperties
		// drops further fields by name.
		Example example = Example.create(exampleInstance);
		for (String exclude : excludedProperties) {
			example.excludeProperty(exclude);
		}
		criteria.add(example);
		return getHibernateTemplate().findByCriteria(criteria);
	}

	public List<T> findByCriteria(Criterion... criterion) {
		DetachedCriteria criteria = DetachedCriteria.forClass(persistentClass);
		for (Criterion c : criterion) {
			criteria.add(c);
		}
		return getHibernateTemplate().findByCriteria(criteria);
	}
}
