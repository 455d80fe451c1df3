/*
 * JDBC result-set metadata extended with per-column flags (key kinds, sign, zero fill, blob,
 * not-null) and a length. Unlike the base interface's methods, these declare no SQLException.
 */
package com.taobao.tae.sdk.engine.php.program.db;

import java.sql.ResultSetMetaData;

public interface QuercusResultSetMetaData extends ResultSetMetaData {
	
	public boolean isPrimaryKey(int column);
	
	public boolean isUniqueKey(int column);
	
	public boolean isUnsigned(int column);
	
	public boolean isZeroFill(int column);
	
	public boolean isMultipleKey(int column);
	
	public boolean isBlob(int column);
	
	public boolean isNotNull(int column);
	
	public int getLength(int column);
}
