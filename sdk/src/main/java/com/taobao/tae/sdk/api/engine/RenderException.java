/*
 * Checked exception for a page that could not be rendered, built from a message, a cause or both;
 * the serialVersionUID is fixed.
 */
package com.taobao.tae.sdk.api.engine;

/**
 * A page could not be rendered.
 */
public class RenderException extends Exception {

    private static final long serialVersionUID = 1L;

    public RenderException(String message) {
        super(message);
    }

    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }

    public RenderException(Throwable cause) {
        super(cause);
    }
}
