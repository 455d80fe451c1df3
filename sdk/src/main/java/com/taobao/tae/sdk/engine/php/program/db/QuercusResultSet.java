/*
 * JDBC result set extended with a call that gives a column's string length and a call that fills a
 * caller-supplied byte buffer for that column.
 */
package com.taobao.tae.sdk.engine.php.program.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface QuercusResultSet extends ResultSet {
	
	public int getStringLength(int columnIndex) throws SQLException;
	
	public void getString(int columnIndex, byte []buffer, int bufferLength) throws SQLException;

}
