/* Stand-in for the outside library com.taobao.commons (not served by any registry): accepts or refuses objects. */
package com.taobao.commons.util.filter;

public interface Filter<T> {

	boolean accept(T object);
}
