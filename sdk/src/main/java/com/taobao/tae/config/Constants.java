/*
 * String constants for YAML section keys, the two supported app code types, and the Groovy method
 * name used by default.
 */
package com.taobao.tae.config;

public class Constants {
    /**
     * Keys are matched exactly as spelled, including securitys.
     */
    public static final String YAML_TAG_URLS = "urls";
    public static final String YAML_TAG_SERVICES = "services";
    public static final String YAML_TAG_SECURITYS = "securitys";
    public static final String YAML_TAG_PARAMS = "params";
    
    public static final String APP_CODE_TYPE_GROOVY = "groovy";
    public static final String APP_CODE_TYPE_PHP = "php";
    public static final String DEFAULT_GROOVY_METHOD = "execute";
}
