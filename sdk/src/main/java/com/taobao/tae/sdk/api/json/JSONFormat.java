/*
 * Declares one method that turns a value of type T into a string.
 */
package com.taobao.tae.sdk.api.json;

public interface JSONFormat<T> {
    public String format(T t);
}
