package com.taobao.tae.sdk.dao;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.hibernate.criterion.Criterion;

/**
 * Generic DAO interface with the common methods used by persistence.
 * 
 * 
 * @param <T>
 *            Entity type
 * @param <ID>
 *            Type of the entity identifier
 */
public interface GenericDAO<T, ID extends Serializable> {

	/**
	 * 根据主键查询实体对象
	 * 
	 * @param id
	 *            主键id
	 * @return 实体对象
	 */
	@Nullable
	public T findById(ID id);

	/**
	 * 保存实体对象
	 * 
	 * @param entity
	 *            实体对象
	 * @return 实体对象对应的主键
	 */
	public ID save(@Nonnull T entity);
	
	/**
	 * 更新实体对象
	 * @param entity 实体对象
	 */
	public void update(@Nonnull T entity);

	/**
	 * 删除对象
	 * 
	 * @param entity
	 *            T
	 */
	public void delete(@Nonnull T entity);

	/**
	 * Returns all instances of the type.
	 * 
	 * @return all entities
	 */
	public List<T> findAll();

	/**
	 * Returns all instances found for the non-null properties specified in
	 * {@code exampleInstance}.
	 * 
	 * @return list of searched entities
	 */
	List<T> findByExample(@Nonnull T exampleInstance,
			String... excludeProperty);

	/**
	 * 根据条件判断查找实体对象
	 * 
	 * @return list of searched entities
	 */
	List<T> findByCriteria(Criterion... criterion);

}
