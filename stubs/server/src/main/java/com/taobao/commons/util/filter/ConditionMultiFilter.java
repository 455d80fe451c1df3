/* Stand-in for the outside library com.taobao.commons (not served by any registry): a filter made of several filters. */
package com.taobao.commons.util.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ConditionMultiFilter<T> implements Filter<T> {

	private final List<Filter<T>> filters = new ArrayList<Filter<T>>();

	@SafeVarargs
	public final ConditionMultiFilter<T> addFilters(Filter<T>... added) {
		Collections.addAll(filters, added);
		return this;
	}

	protected List<Filter<T>> getFilters() {
		return filters;
	}
}
