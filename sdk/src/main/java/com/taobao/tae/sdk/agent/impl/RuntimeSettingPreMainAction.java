/*
 * Publishes Jetty thread pool sizing as system properties derived from the processor count
 * reported by the operating system MXBean.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.tae.sdk.agent.AbstractPreMainAction;

import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * {@link RuntimeSettingPreMainAction} 设置JVM中的一些配置项。
 * 
 * 
 */
public class RuntimeSettingPreMainAction extends AbstractPreMainAction {

    /**
     * JVM全局变量：处理器配置
     */
    public static final String NUMBER_OF_PROCESSORS_PROPERTY_NAME = "NUMBER_OF_PROCESSORS";

    /**
     * <p>
     * 系统将赋值如下：<br/>
     * <code>
     *     NUMBER_OF_ACCEPTORS = number of processors,
     *     NUMBER_OF_THREADS = number of processors + 2.
     * </code>
     * 
     */
    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {
        setJettyWebServerThreadPoolProperties();

    }

    /**
     * 通知Jetty服务器增强线程池配置。
     * 
     */
    private void setJettyWebServerThreadPoolProperties() {
        // Processor count as the JVM sees it; for example, 4 processors give NUMBER_OF_ACCEPTORS=4
        // and NUMBER_OF_THREADS=6.
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        int jettyAcceptorsNumber = operatingSystemMXBean.getAvailableProcessors();
        int threadNumbers = jettyAcceptorsNumber + 2;

        // Values are stored as decimal strings under literal property names, overwriting any
        // earlier values.
        System.setProperty("NUMBER_OF_ACCEPTORS", String.valueOf(jettyAcceptorsNumber));
        System.setProperty("NUMBER_OF_THREADS", String.valueOf(threadNumbers));
    }

}
