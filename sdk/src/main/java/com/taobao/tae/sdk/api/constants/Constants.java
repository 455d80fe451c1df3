package com.taobao.tae.sdk.api.constants;

/**
 * 
 * 常量类
 *
 */
public interface Constants {
    
    /**
     * 配置文件地址
     */
    @Deprecated
    public String TAE_SDK_API_CONFIG_PRPOERTIES_CLASS_PATH 
    = "/META-INF/config/tae-sdk-api.properties";
    
    /**
     *  DCSDK_HOME 变量的在仔细查找上下文 key
     */
    public String SDK_HOME_PATH_PROPERTY_NAME = "DCSDK_HOME";
    
    /**
     * web服务器基本地址host
     */
    public String SDK_WEB_SERVER_HOST_PROPERTY_NAME = "sdk.web.host";
    
    /**
     * web服务器基本地址端口
     */
    public String SDK_WEB_SERVER_PORT_PROPERTY_NAME = "sdk.web.port";
    
    /**
     * windows命令目录
     */
    public String WIN_BIN_DIRECTORY_NAME = "win";
    
    /**
     * linux命令目录
     */
    public String LINUX_BIN_DIRECTORY_NAME = "linux";

    /**
     * mac命令目录
     */
    public String MAC_BIN_DIRECTORY_NAME = "mac";
    
    /**
     * x64系统下二进制目录名
     */
    public String X64_BIN_DIRECTORY_NAME = "x64";
    
    /**
     * x86系统下二进制目录名
     */
    public String X86_BIN_DIRECTORY_NAME = "x86";
    
    /**
     * 64位值
     */
    public String X64_OS_ARCH_VALUE = "amd64";
    
}
