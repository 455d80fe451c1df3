/* Stand-in for the outside library com.taobao.commons (not served by any registry): a marker annotation. */
package com.taobao.commons.annotation.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Singleton {
}
