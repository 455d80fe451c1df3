package com.taobao.tae.sdk.api.util.cvs;

/**
 * Maps the CSV columns, by position, to the bean properties that setColumnMapping names, for beans
 * of the type that setType gives.
 */
public class ColumnPositionMappingStrategy<T> extends au.com.bytecode.opencsv.bean.ColumnPositionMappingStrategy<T>
		implements MappingStrategy<T> {

	@Override
	public String[] getBeanPropertyMapping() {
		return getColumnMapping();
	}
}
