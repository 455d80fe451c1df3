/*
 * JSON conversion and tree walking for CategoryDO trees, plus small list and map helpers used by
 * CategoryFactory. categories walks a node and its descendants depth-first, parent before
 * children, and subCategories does the same for descendants only; toList, toMap,
 * getSingleCategoryDO and the factory build on them by passing a CategoryIterator.
 */
package com.taobao.tae.category;

import com.taobao.tae.common.util.JsonUtil;
import com.taobao.tae.domain.CategoryDO;
import com.taobao.tae.exception.CategoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CategoryUtils {


	public static CategoryDO parseJson(String categoriesJson) throws IOException {
		return (CategoryDO) JsonUtil.parseJson(categoriesJson, CategoryDO.class);
	}

	public static String toPrettyJson(CategoryDO categoryDO) throws IOException {
		if (categoryDO == null) {
			// A null node prints as an empty string rather than as JSON null.
			return "";
		}
		ObjectMapper mapper = new ObjectMapper();
		return mapper.defaultPrettyPrintingWriter().writeValueAsString(
				categoryDO);

	}

	public static List<CategoryDO> toList(CategoryDO categoryDO)
			throws CategoryException {
		final List<CategoryDO> list = new ArrayList<CategoryDO>();
		if (categoryDO == null) {
			return list;
		}
		subCategories(categoryDO, new CategoryIterator() {
			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				list.add(categoryDO);
				return categoryDO;
			}
		});
		return list;
	}

	public static Map<String, CategoryDO> toMap(CategoryDO categoryDO)
			throws CategoryException {
		List<CategoryDO> list = toList(categoryDO);
		Map<String, CategoryDO> map = new HashMap<String, CategoryDO>(
				list.size());
		// Nodes without an id are left out, and a later node with the same id replaces an earlier
		// one.
		for (CategoryDO cate : list) {
			if (cate.getId() != null) {
				map.put(String.valueOf(cate.getId()), cate);
			}
		}
		return map;
	}

	/**
	 * Calls the iterator on the node, then recurses into the children of the node it returned, so
	 * returning null stops that branch. Example: a root with children A (child A1) and B is
	 * visited as root, A, A1, B.
	 */
	public static void categories(CategoryDO categoryDO,
			CategoryIterator iterator) throws CategoryException {
		if (iterator != null) {
			categoryDO = iterator.iterate(categoryDO);
		}

		if (categoryDO == null || categoryDO.getCategories() == null
				|| categoryDO.getCategories().isEmpty()) {
			return;
		}
		for (CategoryDO cate : categoryDO.getCategories()) {
			categories(cate, iterator);
		}
	}

	public static void subCategories(CategoryDO categoryDO,
			CategoryIterator iterator) throws CategoryException {
		List<CategoryDO> subList = categoryDO.getCategories();
		if (subList == null || subList.isEmpty()) {
			return;
		}
		for (CategoryDO subCategory : subList) {
			categories(subCategory, iterator);
		}
	}

	/**
	 * The walk has no early exit, so when several descendants share the id the last one in
	 * pre-order is returned; the starting node itself is never checked, and null means no match.
	 */
	public static CategoryDO getSingleCategoryDO(CategoryDO categoryDO,
			final Long categoryId) throws CategoryException {
		final CategoryDO[] dest = new CategoryDO[1];
		CategoryUtils.subCategories(categoryDO, new CategoryIterator() {
			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				if (categoryDO.getId() != null
						&& categoryDO.getId().equals(categoryId)) {
					dest[0] = categoryDO;
				}
				return categoryDO;
			}
		});
		return dest[0];
	}

	/**
	 * Builds a new list with categoryDO first, then the existing items, leaving the passed list
	 * unchanged.
	 */
	public static List<CategoryDO> addCategoryList(List<CategoryDO> list,
			CategoryDO categoryDO) {
		List<CategoryDO> result = new ArrayList<CategoryDO>();
		result.add(categoryDO);
		if (list != null) {
			result.addAll(list);
		}
		return result;
	}

	/**
	 * A null or empty map is replaced by a new HashMap, otherwise the given map is changed in
	 * place, so callers must keep the returned map.
	 */
	public static Map addMaps(Map map, Object key, Object value) {
		if (map == null || map.isEmpty()) {
			map = new HashMap();
		}
		map.put(key, value);
		return map;
	}

}
