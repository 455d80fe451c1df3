/*
 * Marker subtype of ApplicationException with no state or constructors of its own.
 */
package com.taobao.tae.sdk.exception;

public class TemplateNameExistException extends ApplicationException {

}
