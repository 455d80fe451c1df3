/*
 * Marker annotation with no elements, applicable to types and kept at runtime.
 */
package com.taobao.tae.sdk.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TaeOpenService {

}
