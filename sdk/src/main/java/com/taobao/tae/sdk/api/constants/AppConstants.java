package com.taobao.tae.sdk.api.constants;

/**
 * 第三方应用相关常量
 * 
 *
 */
public interface AppConstants {

    /**
     * 应用配置文件名
     */
    public String APP_YAML_CONFIG_FILE_NAME = "app.yml";

    /**
     * 应用引擎上下文
     */
    public String APP_ENGINE_CONTEXT_NAME = "AppEngine";

    /**
     * JSSDK服务上下文
     */
    public String JS_SDK_SERVICE_CONTEXT_NAME = "jssdkService";
    
    /**
     * 应用css选择器前缀
     */
    public String APP_CSS_SELECTOR_PREFIX = "tae-app-";

    /**
     * logger
     */
    public String APP_LOGGER_CONTEXT_NAME = "appLog";

    /**
     * 应用上下文
     */
    public String TAE_APP_CONTEXT_NAME = "_taeApp";
    
    /**
     * 应用服务目录
     */
    public String APP_SERVICES_DIRECTORY_NAME = "services";
    
    /**
     * 应用模块目录
     */
    public String APP_MODULES_DIRECTORY_NAME = "modules";
    
    /**
     * 应用dao目录
     */
    public String APP_DAO_DIRECTORY_NAME = "dao";
    
    /**
     * PHP文件后缀名
     */
    public String APP_PHP_FILE_EXTENSION_NAME = ".php";
    
    /**
     * 在上下文中的appKey
     */
    public String APP_KEY_CONTEXT_NAME = "appKey";
    
}
