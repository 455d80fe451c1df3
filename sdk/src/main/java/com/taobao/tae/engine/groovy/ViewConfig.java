/*
 * Marks a script method whose Map result is rendered through the Velocity template at render, a
 * path relative to the application's folder.
 */
package com.taobao.tae.engine.groovy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use with {@link WrapperInterceptor#afterInvoke}
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ViewConfig {
String render(); //暂时对vm文件路径是按照相对于工程文件夹的路径进行配置
}
