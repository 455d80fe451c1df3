/* Stand-in for the outside library com.taobao.commons (not served by any registry): a filter of classes. */
package com.taobao.commons.util.filter;

public interface ClassFilter extends Filter<Class<?>> {
}
