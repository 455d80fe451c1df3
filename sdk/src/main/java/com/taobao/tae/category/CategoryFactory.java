/*
 * Edits a user's category tree made of nested CategoryDO nodes: it inserts a node under a parent,
 * updates names and logos by id, diffs an old tree against a new one, removes a subtree and lists
 * descendant ids. Each operation walks the tree through CategoryUtils.categories or subCategories
 * with an anonymous CategoryIterator, and local collections or one-element arrays collect what the
 * callback finds. Results beyond the tree itself are stored as sets or maps in a node's others map
 * under the CategoryConstants RESULT_ keys, through CategoryUtils.addMaps.
 */
package com.taobao.tae.category;

import com.taobao.tae.constants.CategoryConstants;
import com.taobao.tae.domain.CategoryDO;
import com.taobao.tae.exception.CategoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CategoryFactory {

	/**
	 * Prepends newCategory to its parent's children and returns the root; a null tree is replaced
	 * by a new root carrying the new node's userId. The parent id is read from newCategory's
	 * others map under parentId and must be a Long; null or 0 means the root.
	 */
	public static CategoryDO insertCategory(CategoryDO preCategory,
			@NotNull CategoryDO newCategory) throws CategoryException {
		validateNewCategory(newCategory);
		if (preCategory == null) {
			preCategory = new CategoryDO();
			preCategory.setUserId(newCategory.getUserId());
		}
		final Long parentId = newCategory.getOthers() == null ? null
				: (Long) newCategory.getOthers().get(
						CategoryConstants.PROPERTY_OTHERS_PARENTID);

		// One-element array so the anonymous callback can record success; once it is set, later
		// visits return at once, so the node is added only once even though the walk goes on into
		// the list that now contains it.
		final boolean[] appendSucc = new boolean[] { false };
		CategoryUtils.categories(preCategory, new CategoryIterator() {

			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				if (appendSucc[0]) {
					return categoryDO;
				}
				// The walk visits the root first, so a null or 0 parentId always lands on the
				// root.
				if (parentId == null || parentId == 0) {
					categoryDO.setCategories(CategoryUtils.addCategoryList(
							categoryDO.getCategories(), newCategory));
					appendSucc[0] = true;
					return categoryDO;
				}
				if (parentId.equals(categoryDO.getId())) {
					categoryDO.setCategories(CategoryUtils.addCategoryList(
							categoryDO.getCategories(), newCategory));
					appendSucc[0] = true;
				}
				return categoryDO;
			}
		});
		// A parentId that matches no node id leaves the tree unchanged and throws, e.g. parentId
		// 42 in a tree without id 42.
		if (!appendSucc[0]) {
			throw new CategoryException("未找到父节点pid=" + parentId);
		}
		return preCategory;
	}

	/**
	 * Only checks that userId is positive; null, 0 or a negative value throws the unchecked
	 * IllegalArgumentException, not CategoryException.
	 */
	private static void validateNewCategory(CategoryDO newCategory) {
		if (newCategory.getUserId() == null || newCategory.getUserId() <= 0) {
			throw new IllegalArgumentException("未知的添加用户目标");
		}

	}


	/**
	 * Copies each update's non-blank name and logo onto the tree node with the same id, so blank
	 * fields keep the old value. The root is never matched because subCategories skips it, and a
	 * null tree is returned as null without validating the updates.
	 */
	public static CategoryDO modifyCategoryAttr(CategoryDO preCategory,
			@NotNull List<CategoryDO> categoryDOs) throws CategoryException {
		if (preCategory == null) {
			return preCategory;
		}
		final Map<Long, CategoryDO> categoryDOMap = new HashMap<Long, CategoryDO>();
		for (CategoryDO categoryDO : categoryDOs) {
			validateNewCategory(categoryDO);
			// Updates that share an id collapse, and the last one in the list wins.
			categoryDOMap.put(categoryDO.getId(), categoryDO);
		}
		final Set<CategoryDO> categorySet = new HashSet<CategoryDO>();
		CategoryUtils.subCategories(preCategory, new CategoryIterator() {
			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				if (categoryDOMap.containsKey(categoryDO.getId())) {
					CategoryDO newCategory = categoryDOMap.get(categoryDO
							.getId());
					if (StringUtils.isNotBlank(newCategory.getName())) {
						categoryDO.setName(newCategory.getName());
					}
					if (StringUtils.isNotBlank(newCategory.getLogo())) {
						categoryDO.setLogo(newCategory.getLogo());
					}
					// The update objects, not the tree nodes, are collected and stored on the root
					// under modifyCategoryId; updates whose id is not in the tree are left out.
					categorySet.add(newCategory);
				}
				return categoryDO;
			}
		});
		preCategory
				.setOthers(CategoryUtils
						.addMaps(
								preCategory.getOthers(),
								CategoryConstants.RESULT_MODIFY_CATEGORYID,
								categorySet));
		return preCategory;
	}

	/**
	 * Diffs the old tree against the new one by id over descendants only and returns newCategory
	 * with three results in its others map: the new nodes whose name or logo changed, the ids
	 * missing from the new tree, and ids that were leaves before but have children now, each
	 * mapped to null. Nodes found only in the new tree are not reported, and a null preCategory
	 * yields an empty old list, so nothing is reported as removed or changed.
	 */
	public static CategoryDO modifyCategories(CategoryDO preCategory,
			CategoryDO newCategory) throws CategoryException {
		Set<Long> removedCategoryIds = new HashSet<Long>();
		Set<CategoryDO> modifiedCategories = new HashSet<CategoryDO>();
		Map<Long, Long> auctionCategoryReplace = new HashMap<Long, Long>();

		List<CategoryDO> preCategoryList = CategoryUtils.toList(preCategory);
		final Map<Long, CategoryDO> newCategoryMap = new HashMap<Long, CategoryDO>();
		CategoryUtils.subCategories(newCategory, new CategoryIterator() {
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				newCategoryMap.put(categoryDO.getId(), categoryDO);
				return categoryDO;
			}
		});
		for (CategoryDO tmpPreCategoryDO : preCategoryList) {

			if (!newCategoryMap.containsKey(tmpPreCategoryDO.getId())) {
				removedCategoryIds.add(tmpPreCategoryDO.getId());
				continue;
			}

			CategoryDO tmpNewCategoryDO = newCategoryMap.get(tmpPreCategoryDO
					.getId());
			if (!StringUtils.equals(tmpNewCategoryDO.getName(),
					tmpPreCategoryDO.getName())
					|| !StringUtils.equals(tmpNewCategoryDO.getLogo(),
							tmpPreCategoryDO.getLogo())) {
				modifiedCategories.add(tmpNewCategoryDO);
			}

			// Example: old node 5 with no children and new node 5 with two children give the entry
			// 5 -> null.
			if (tmpPreCategoryDO.getChildren().isEmpty()
					&& !tmpNewCategoryDO.getChildren().isEmpty()) {
				auctionCategoryReplace.put(tmpPreCategoryDO.getId(), null);
			}
		}

		// Each call must reuse the returned map, because addMaps replaces a null or empty others
		// map with a new one.
		newCategory
				.setOthers(CategoryUtils
						.addMaps(
								newCategory.getOthers(),
								CategoryConstants.RESULT_MODIFY_CATEGORYID,
								modifiedCategories));
		newCategory.setOthers(CategoryUtils.addMaps(newCategory.getOthers(),
				CategoryConstants.RESULT_REMOVE_CATEGORYID, removedCategoryIds));
		newCategory.setOthers(CategoryUtils
				.addMaps(
						newCategory.getOthers(),
						CategoryConstants.RESULT_AUCTIONREMOVE_CATEGORYID,
						auctionCategoryReplace));
		return newCategory;
	}

	/**
	 * Detaches the child whose id equals rmCategorDO's id from the parent named by parentId in
	 * rmCategorDO's others map, and records that child's id plus all its descendant ids on the
	 * root under removeCategoryId. A missing parentId counts as 0.
	 */
	public static CategoryDO removeCategory(CategoryDO preCategory,
			@NotNull CategoryDO rmCategorDO) throws CategoryException {
		if (preCategory == null) {
			return preCategory;
		}
		final Set<Long> idSet = new HashSet<Long>();
		Object paretIdObj = rmCategorDO.getOthers() == null ? null
				: rmCategorDO.getOthers().get(
						CategoryConstants.PROPERTY_OTHERS_PARENTID);
		final Long parentId = paretIdObj == null ? 0L : (Long) paretIdObj;
		final Long rmCategoryId = rmCategorDO.getId();
		CategoryUtils.categories(preCategory, new CategoryIterator() {

			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				// Skips every node except those whose id equals parentId and, when parentId is 0,
				// those whose id is null.
				if (!(parentId == 0 && categoryDO.getId() == null)
						&& !parentId.equals(categoryDO.getId())) {
					return categoryDO;
				}
				List<CategoryDO> children = categoryDO.getChildren();
				List<CategoryDO> newChildren = new ArrayList<CategoryDO>();
				for (CategoryDO childCategory : children) {
					// Every child with the matching id is dropped, so duplicates under one parent
					// all go; the kept children are written back through setCategories.
					if (childCategory.getId().equals(rmCategoryId)) {
						idSet.add(childCategory.getId());
						idSet.addAll(getSubCategoryIds(childCategory));
					} else {
						newChildren.add(childCategory);
					}
				}
				categoryDO.setCategories(newChildren);
				return categoryDO;
			}
		});
		// Throws when no matching child was found under any matching parent, leaving the tree
		// unchanged.
		if (idSet.isEmpty()) {
			throw new CategoryException("未找到指定分类");
		}
		preCategory.setOthers(CategoryUtils.addMaps(preCategory.getOthers(),
				CategoryConstants.RESULT_REMOVE_CATEGORYID, idSet));
		return preCategory;
	}

	/**
	 * Returns the ids of all descendants in pre-order without the node's own id; e.g. node 1 with
	 * child 2, whose child is 3, gives [2, 3].
	 */
	public static List<Long> getSubCategoryIds(CategoryDO preCategory)
			throws CategoryException {
		final List<Long> idList = new ArrayList<Long>();
		CategoryUtils.subCategories(preCategory, new CategoryIterator() {
			@Override
			public CategoryDO iterate(CategoryDO categoryDO)
					throws CategoryException {
				idList.add(categoryDO.getId());
				return categoryDO;
			}
		});
		return idList;
	}

}
