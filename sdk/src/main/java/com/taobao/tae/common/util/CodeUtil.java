/*
 * Two static helpers: an unchecked generic cast, and parsing of properties text held in a string.
 */
package com.taobao.tae.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

@SuppressWarnings("unchecked")
public class CodeUtil {
	
	/**
	 * Because of erasure the cast checks nothing here; a wrong target type shows up as a
	 * ClassCastException where the caller uses the result.
	 */
	public static <A,B> B cast(A obj){
		return (B)obj;
	}
	
	public static Properties parseProperties(String propString) throws IOException {
		Properties prop = new Properties();
		// A null propString fails when the StringReader is built, before any parsing.
		prop.load(new StringReader(propString));
		return prop;
	}
}
