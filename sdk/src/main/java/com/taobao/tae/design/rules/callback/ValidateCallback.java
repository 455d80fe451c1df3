/*
 * Base type for callbacks that compute a typed result from an options map.
 */
package com.taobao.tae.design.rules.callback;

import java.util.Map;

/**
 * 设计配置定义校验器配置回调接口类。
 */
public abstract class ValidateCallback<T> {

    public abstract T execute(Map options);
}
