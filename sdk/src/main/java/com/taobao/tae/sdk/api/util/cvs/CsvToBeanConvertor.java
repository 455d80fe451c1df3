/*
 * Reads CSV from a plain Reader or an opencsv CSVReader and returns the beans that the given
 * MappingStrategy builds.
 */
package com.taobao.tae.sdk.api.util.cvs;

import au.com.bytecode.opencsv.CSVReader;

import java.io.Reader;
import java.util.List;

public interface CsvToBeanConvertor<T> {

    public List<T> parse(MappingStrategy<T> mapper, Reader data);

    public List<T> parse(MappingStrategy<T> mapper, CSVReader data);

}
