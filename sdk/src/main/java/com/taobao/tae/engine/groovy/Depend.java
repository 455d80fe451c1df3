/*
 * Lists comma-separated code keys to compile before the annotated class;
 * DependSupportedGroovyEngine finds it by matching the source text, not by reflection.
 */
package com.taobao.tae.engine.groovy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see DependSupportedGroovyEngine
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE) 
public @interface Depend {
  String codekey();
}
