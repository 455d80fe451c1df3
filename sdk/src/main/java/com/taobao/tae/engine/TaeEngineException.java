/*
 * Unchecked exception for engine failures; it extends RuntimeException, so callers need no throws
 * clause, and it offers the four usual constructor shapes.
 */
package com.taobao.tae.engine;

public class TaeEngineException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TaeEngineException() {
        super();
    }

    public TaeEngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaeEngineException(String message) {
        super(message);
    }

    public TaeEngineException(Throwable cause) {
        super(cause);
    }

}
