/*
 * Checked exception declared by ConfigHolder's loading getConfig; each constructor passes its
 * message and cause unchanged to Exception.
 */
package com.taobao.tae.config;

public class ConfigParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigParseException() {
    }

    public ConfigParseException(String message) {
        super(message);
    }

    public ConfigParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigParseException(Throwable cause) {
        super(cause);
    }
}
