/*
 * Subtype of ApplicationException whose single constructor hands a message to the superclass.
 */
package com.taobao.tae.sdk.exception;

public class TemplateStructureInvalidException extends ApplicationException {

    public TemplateStructureInvalidException(String message) {
        super(message);
    }

}
