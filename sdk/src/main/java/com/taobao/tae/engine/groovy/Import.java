/*
 * Pairs comma-separated code keys with names by position; each compiled object is set as a
 * property on class instances at creation, or into the binding before an annotated script method
 * runs.
 */
package com.taobao.tae.engine.groovy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see TaeGroovyEngine#createGroovyObject(Class, Binding) 
 * @see WrapperInterceptor#beforeInvoke(Object, String, Object[])
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
public @interface Import {
  String codekey();
  String bindto();
}
