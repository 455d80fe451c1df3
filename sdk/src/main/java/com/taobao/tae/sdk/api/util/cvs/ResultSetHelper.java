/*
 * Turns a JDBC ResultSet's column names and its current row's values into string arrays.
 */
package com.taobao.tae.sdk.api.util.cvs;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHelper {

    String[] getColumnNames(ResultSet rs) throws SQLException;

    String[] getColumnValues(ResultSet rs) throws SQLException, IOException;
}
