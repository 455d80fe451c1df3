/*
 * Makes the bundled Node.js program executable and publishes its absolute path in the
 * node.js.execute.path system property, then reports whether the native Node.js executor is
 * available.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.tae.sdk.agent.AbstractPreMainAction;
import com.taobao.tae.sdk.api.nodejs.NativeNodeJsExecutor;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.lang.instrument.Instrumentation;

public class NodeJSProgramSettingPreMainAction extends AbstractPreMainAction {

    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {
        // A null file means no permission change and no path property are made; the availability
        // report still runs.
        File nodeJsProgramFile = SDKFileSystemUtil.nodeJsProgramFile();
        if (nodeJsProgramFile != null) {
            if (!nodeJsProgramFile.canExecute()) {
                nodeJsProgramFile.setExecutable(true);
            }
            String nodeJsProgramFilePath = nodeJsProgramFile.getAbsolutePath();
            System.setProperty("node.js.execute.path", nodeJsProgramFilePath);
        }

        if (NativeNodeJsExecutor.isAvailable()) {
            String message = getMessage("node.js.enabled");
            System.out.println(message);
            if (logger.isInfoEnabled()) {
                logger.info(message);
            }
        } else {
            // The failure warning goes to stderr and the log only when Node.js was requested
            // through the node.js.enabled property; otherwise an unavailable executor is not
            // reported.
            if (System.getProperty("node.js.enabled") != null) {
                String message = getMessage("node.js.enable.failed.warn");
                System.err.println(message);
                if (logger.isWarnEnabled()) {
                    logger.warn(message);
                }
            }
        }
    }

}
