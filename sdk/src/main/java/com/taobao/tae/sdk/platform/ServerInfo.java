/*
 * Holds one shared record of the running SDK server: version, host address, host name and port,
 * filled in through setters and read through getters. Home path and status are not stored but read
 * from SDKConstants and SDKStatus on each call. getIndexURL combines the stored host address and
 * port into the home page URL.
 */
package com.taobao.tae.sdk.platform;

import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.SDKStatus;

/**
 * 服务器信息
 */
public class ServerInfo {

    /** TAE SDK 版本号 */
    private String version;

    /** 主机地址 */
    private String hostAddress;

    /** 主机名称 */
    private String hostName;

    /** 端口号 */
    private int port;

    /** 单例 */
    private final static ServerInfo instance = new ServerInfo();

    /**
     * 构造方法
     */
    private ServerInfo() {}

    /**
     * 获得TAE SDK版本号
     * 
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获得IP地址
     * 
     * @return
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * 获得主机名
     * 
     * @return
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * 获得SDK平台主目录
     */
    public String getHomePath() {
        return SDKConstants.SDK_HOME_PATH;
    }

    /**
     * 获得TAE SDK状态服务
     */
    public SDKStatus getStatus() {
        return SDKStatus.currentStatus();
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * 设置主机地址
     * 
     * @param hostAddress
     */
    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * 设置主机名称
     * 
     * @param hostName
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * 设置版本号
     * 
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;

    }

    /**
     * 设置端口号，并写入系统属性 sdk.web.port
     * 
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
        System.setProperty("sdk.web.port", String.valueOf(port));
    }

    /**
     * Created eagerly at class load, so every caller reads and writes the same fields.
     */
    public static ServerInfo getSingleton() {
        return instance;
    }

    /**
     * 获得首页URL
     * 
     * @return
     */
    public static String getIndexURL() {
        return "http://" + instance.getHostAddress() + ":" + instance.getPort();
    }

}
