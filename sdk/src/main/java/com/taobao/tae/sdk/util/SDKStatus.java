/*
 * Keeps the SDK server's lifecycle state in a JVM system property, so all code in the process
 * reads one shared value. Reads fall back to STOPPED when the property is unset, and writes print
 * a console notice only when the state actually changes.
 */
package com.taobao.tae.sdk.util;

/**
 * TAE SDK's 状态
 * 
 * 
 *
 */
public enum SDKStatus {
    /**
     * 正在启动
     */
    STARTING,
    /**
     * 已经启动
     */
    STARTED,
    /**
     * 正在停止
     */
    STOPPING,
    /**
     * 已经停止
     */
    STOPPED;

    /**
     * SDK Server 当前状态
     * 
     * @return {@link SDKStatus}
     */
    public static SDKStatus currentStatus() {
        String statusName = System.getProperty(SDKConstants.SDK_STATUS_KEY, STOPPED.name());
        // valueOf throws IllegalArgumentException if the property holds a name that matches no
        // constant.
        return valueOf(statusName);
    }

    /**
     * SDK Server 当前状态
     * 
     * @param status
     * @return {@link SDKStatus} 返回之前的状态
     */
    public static SDKStatus setCurrentStatus(SDKStatus status) {
        SDKStatus previousStatus = currentStatus();
        // Setting the current state again skips both the write and the notice, and returns that
        // same state.
        if (!previousStatus.equals(status)) {
            String statusName = status.name();
            System.setProperty(SDKConstants.SDK_STATUS_KEY, statusName);
            echoServerStatus(status);
        }
        return previousStatus;
    }

    private static void echoServerStatus(SDKStatus status) {

        StringBuilder message = new StringBuilder("[提示]：SDK应用服务器");
        switch (status) {
        case STARTING:
            message.append("正在启动!");
            break;
        case STARTED:
            message.append("已经启动!");
            break;
        case STOPPED:
            message.append("已经停止!");
            break;
        case STOPPING:
            message.append("正在停止!");
            break;

        }
        System.out.println(message);

    }
}
