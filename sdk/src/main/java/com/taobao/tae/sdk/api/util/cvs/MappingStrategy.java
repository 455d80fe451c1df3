/*
 * Maps CSV columns to bean properties: captureHeader reads the header from a CSVReader,
 * findDescriptor resolves a column index to a property, and createBean supplies the instances to
 * fill.
 */
package com.taobao.tae.sdk.api.util.cvs;

import au.com.bytecode.opencsv.CSVReader;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;

public interface MappingStrategy<T> {

    void captureHeader(CSVReader reader) throws IOException;

    PropertyDescriptor findDescriptor(int col) throws IntrospectionException;

    T createBean() throws InstantiationException, IllegalAccessException;

    String[] getBeanPropertyMapping();
}
