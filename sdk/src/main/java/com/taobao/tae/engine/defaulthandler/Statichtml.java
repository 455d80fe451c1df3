/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.taobao.tae.engine.defaulthandler;

public class Statichtml {
}
