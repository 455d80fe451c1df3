/*
 * Initialises log4j from conf/log4j.xml under the directory named by the DCSDK_HOME system
 * property, doing nothing when that file does not exist.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.commons.logging.log4j.Log4jInitializator;
import com.taobao.tae.sdk.agent.PreMainAction;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.net.URL;

/**
 * {@link Log4jInitializerPreMainAction}初始化log4j环境。
 * 
 * 
 */
public class Log4jInitializerPreMainAction implements PreMainAction {

    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {
        Log4jInitializator instance = new Log4jInitializator();
        String sdkHome = System.getProperty("DCSDK_HOME");
        // When DCSDK_HOME is unset the parent is null, and File then resolves the path relative to
        // the working directory.
        File log4jConfigFile = new File(sdkHome, "conf/log4j.xml");
        if (log4jConfigFile.exists()) {
            URL log4jConfigURL = log4jConfigFile.toURI().toURL();
            try {
                instance.init(log4jConfigURL);
            } catch (IOException e) {
                // Prints the raw key, not a looked-up message, and carries on without rethrowing.
                echo0("log4j.config.error");
            }
        }
    }

    private void echo0(String message) {
        System.out.println(message);
    }

    @Override
    public void handleException(Exception e) {
        e.printStackTrace();
    }

}
