/*
 * Validates a context map and exposes a typed result and an error message.
 */
package com.taobao.tae.validate;

import java.util.Map;

public interface Validator<T> {
    public boolean validate(Map<String, Object> context);

    public T getResult();

    public String getErrMessage();
}
