/*
 * SQLException that carries any Throwable and reports it through the overridden getCause. No
 * message is passed to the superclass.
 */
package com.taobao.tae.sdk.engine.php.program.db;

import java.sql.SQLException;

public class SQLExceptionWrapper extends SQLException {

    private Throwable         _cause;

    public SQLExceptionWrapper(Throwable cause) {
        _cause = cause;
    }

    @Override
    public Throwable getCause() {
        return _cause;
    }
}
