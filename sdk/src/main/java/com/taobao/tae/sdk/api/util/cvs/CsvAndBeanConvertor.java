/*
 * Reads CSV rows through a MappingStrategy, which supplies the header handling, a new bean per row
 * and the property for each column index. parse converts each trimmed cell to that property's type
 * and sets it through its write method.
 */
package com.taobao.tae.sdk.api.util.cvs;

import au.com.bytecode.opencsv.CSVReader;

import java.beans.PropertyDescriptor;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Makes a bean of each CSV row, setting the property of each column from its text: strings,
 * numbers, dates (yyyy-MM-dd[ HH:mm:ss]) and lists of numbers (separated by ';'). Empty columns
 * leave their property unset.
 */
public class CsvAndBeanConvertor<T> implements CsvToBeanConvertor<T> {

	@Override
	public List<T> parse(MappingStrategy<T> mapper, Reader data) {
		return parse(mapper, new CSVReader(data));
	}

	@Override
	public List<T> parse(MappingStrategy<T> mapper, CSVReader data) {
		try {
			// Runs once before the first readNext, so any header line the strategy consumes never
			// becomes a bean.
			mapper.captureHeader(data);
			List<T> beans = new ArrayList<T>();
			String[] line;
			while ((line = data.readNext()) != null) {
				T bean = mapper.createBean();
				for (int column = 0; column < line.length; column++) {
					PropertyDescriptor descriptor = mapper.findDescriptor(column);
					// Columns without a property or with blank text are skipped, so those
					// properties keep what createBean gave them.
					if (descriptor != null && StringUtils.isNotBlank(line[column])) {
						descriptor.getWriteMethod().invoke(bean, convert(line[column].trim(), descriptor.getPropertyType()));
					}
				}
				beans.add(bean);
			}
			return beans;
		} catch (Exception e) {
			// One bad cell fails the whole parse, and no partial list is returned.
			throw new IllegalArgumentException("Can't read the CSV rows: " + e.getMessage(), e);
		}
	}

	private static Object convert(String value, Class<?> type) throws Exception {
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(value);
		} else if (type == Long.class || type == long.class) {
			return Long.valueOf(value);
		} else if (type == Double.class || type == double.class) {
			return Double.valueOf(value);
		} else if (type == Date.class) {
			return DateUtils.parseDate(value, new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		} else if (type == List.class) {
			List<Integer> numbers = new ArrayList<Integer>();
			// StringUtils.split drops empty tokens, so "1; 2;;3" gives [1, 2, 3].
			for (String number : StringUtils.split(value, ';')) {
				numbers.add(Integer.valueOf(number.trim()));
			}
			return numbers;
		}
		return value;
	}
}
