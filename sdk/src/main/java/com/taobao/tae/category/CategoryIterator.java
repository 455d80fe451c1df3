/*
 * Callback for the CategoryUtils tree walks: it gets each visited node and returns the node whose
 * children the walk descends into next.
 */
package com.taobao.tae.category;

import com.taobao.tae.domain.CategoryDO;
import com.taobao.tae.exception.CategoryException;

public interface CategoryIterator {

	public CategoryDO iterate(CategoryDO categoryDO) throws CategoryException;

}
