/* Stand-in for the outside library com.taobao.commons (not served by any registry): accepts what every filter accepts. */
package com.taobao.commons.util.filter;

public class AndConditionMultiFilter<T> extends ConditionMultiFilter<T> {

	@Override
	public boolean accept(T object) {
		for (Filter<T> filter : getFilters()) {
			if (!filter.accept(object)) {
				return false;
			}
		}
		return true;
	}
}
