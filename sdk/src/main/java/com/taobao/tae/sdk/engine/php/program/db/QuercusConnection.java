/*
 * Marker subtype of the JDBC Connection that adds no methods of its own.
 */
package com.taobao.tae.sdk.engine.php.program.db;

import java.sql.Connection;

public interface QuercusConnection extends Connection {
}
