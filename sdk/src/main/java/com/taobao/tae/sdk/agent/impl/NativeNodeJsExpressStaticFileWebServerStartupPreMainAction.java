package com.taobao.tae.sdk.agent.impl;

import com.taobao.tae.sdk.agent.AbstractPreMainAction;
import com.taobao.tae.sdk.api.filter.ImagePathAttributeCallback;
import com.taobao.tae.sdk.api.nodejs.NativeNodeJsExecutor;
import com.taobao.tae.sdk.api.nodejs.express.NativeNodeJsExpressStaticFileWebServer;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.lang.instrument.Instrumentation;

/**
 * {@link NativeNodeJsExpressStaticFileWebServerStartupPreMainAction} will start up
 * {@link NativeNodeJsExpressStaticFileWebServer}.
 * 
 * 
 */
public class NativeNodeJsExpressStaticFileWebServerStartupPreMainAction extends AbstractPreMainAction {
    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {

        // When the native Node.js executor is unavailable, or the server's own switch is off (its
        // start() would start nothing to wait for), nothing is started and the image server
        // context path is not set here.
        if (!NativeNodeJsExecutor.isAvailable()
                || System.getProperty(NativeNodeJsExpressStaticFileWebServer.ENABLE_PROPERTY_NAME) == null) {
            return;
        }

        // The absolute htdocs path serves both as the static file root and as the context path
        // later handed to ImagePathAttributeCallback.
        File htdocs = SDKFileSystemUtil.htdocs();
        String contextPath = htdocs.getAbsolutePath();
        NativeNodeJsExpressStaticFileWebServer nativeNodeJsExpressStaticFileWebServer = NativeNodeJsExpressStaticFileWebServer
                .createSingleServer(contextPath);

        if (logger.isInfoEnabled()) {
            logger.info("NativeNodeJsExpressStaticFileWebServer was created!");
        }

        nativeNodeJsExpressStaticFileWebServer.start();

        while (!nativeNodeJsExpressStaticFileWebServer.isStarted()) {

        }

        // The context path is published only after isStarted has returned true.
        ImagePathAttributeCallback.setImageServerContextPath(contextPath);

        String message = getMessage("node.js.static.file.ws.startup", contextPath,
                nativeNodeJsExpressStaticFileWebServer.getPort());
        System.out.println(message);
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
    }
}
