/*
 * Marker subtype of the JDBC Statement that declares no members of its own.
 */
package com.taobao.tae.sdk.engine.php.program.db;

import java.sql.Statement;

public interface QuercusStatement extends Statement {

}
