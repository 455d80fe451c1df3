/*
 * Renders one bean or a list of beans as CSV text through a MappingStrategy.
 */
package com.taobao.tae.sdk.api.util.cvs;

import java.util.List;

public interface BeanToCsvConvertor<T> {

    String parse(MappingStrategy<T> mapper, T bean);

    String parse(MappingStrategy<T> mapper, List<T> bean);

}
