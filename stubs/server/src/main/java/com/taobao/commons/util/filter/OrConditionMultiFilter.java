/* Stand-in for the outside library com.taobao.commons (not served by any registry): accepts what one of the filters accepts. */
package com.taobao.commons.util.filter;

public class OrConditionMultiFilter<T> extends ConditionMultiFilter<T> {

	@Override
	public boolean accept(T object) {
		for (Filter<T> filter : getFilters()) {
			if (filter.accept(object)) {
				return true;
			}
		}
		return false;
	}
}
