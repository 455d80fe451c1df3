/* Stand-in for the outside library com.taobao.commons (not served by any registry): finds the classes of a package. */
package com.taobao.commons.util.scanner;

import java.io.IOException;
import java.util.Set;

import com.taobao.commons.util.filter.Filter;

public interface ClassScanner {

	/**
	 * The classes of the package (and, with recursive, of its subpackages) that the filter accepts;
	 * with initialize their static initializers run.
	 */
	Set<Class<?>> scan(ClassLoader classLoader, String packageName, boolean recursive, Filter<Class<?>> filter,
			boolean initialize) throws IOException;
}
