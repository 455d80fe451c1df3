/*
 * Hook that supplies include content, approves include paths and names their encoding.
 */
package com.taobao.tae.engine.php;

public interface PhpIncludeInterceptor {

    String fetchContent(String include);

    boolean checkInclude(String include, String includePath);

    String getIncludeeEncoding(String include, String includePath);
}
