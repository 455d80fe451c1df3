/*
 * Adds and removes Jetty WebAppContexts on a running Server through the server's
 * ContextHandlerCollection, which getContextHandlerCollection finds or creates on first use.
 * deploy registers a context and starts it, rolling the registration back if start fails. undeploy
 * finds contexts by comparing each resource base with the directory's resource string, then stops
 * and removes them. Both report success as a boolean and log failures rather than throwing.
 */
package com.taobao.tae.sdk.platform.deploy;

import java.io.File;

import javax.annotation.Nonnull;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.resource.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web 应用热部署器
 */
public class WebAppContextHotDeployer {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 部署 WebAppContext实例
     * 
     * @param server
     * @param webAppContext
     * @return
     */
    public boolean deploy(Server server, WebAppContext webAppContext) {
        // Only a start done here sets this to true; a context that is already started stays added
        // to the collection but is reported as false.
        boolean deployed = false;
        ContextHandlerCollection contextHandlerCollection = getContextHandlerCollection(server);
        // 构建 WebAppContext 不等于部署 WebAppContext
        contextHandlerCollection.addHandler(webAppContext);
        if (!webAppContext.isStarted()) {
            try {
                webAppContext.start();
                // 只有部署之后，而不是构建之后， WebAppContext 才算启动了
                deployed = true;
            } catch (Exception e) {
                // Rolls back the addHandler above so a context that failed to start is not left
                // registered in the collection.
                contextHandlerCollection.removeHandler(webAppContext);
                if (logger.isErrorEnabled()) {
                    logger.error("Server can't deploy new WebAppContext instace!", e);
                }
            }
        }
        return deployed;
    }

    /**
     * 解除部署WebAppContext实例
     * 
     * @param server
     * @param taeApplicationDirectory
     * @return
     */
    public boolean undeploy(Server server, File taeApplicationDirectory) {
        boolean undeployed = false;
        ContextHandlerCollection contextHandlerCollection = getContextHandlerCollection(server);
        Handler[] handlers = contextHandlerCollection.getHandlers();
        String taeApplicationDirectoryPath = taeApplicationDirectory.getAbsolutePath();
        for (Handler handler : handlers) {
            if (handler instanceof WebAppContext) {
                WebAppContext webAppContext = (WebAppContext) handler;
                String resourceBase = webAppContext.getResourceBase();
                try {
                    // The resource base must equal this directory's resource string plus a
                    // trailing slash; newResource can throw, which the catch below logs before
                    // moving on to the next handler.
                    String taeAppResource = Resource.newResource(taeApplicationDirectoryPath).toString() + "/";
                    if (resourceBase.equals(taeAppResource)) {
                        // 匹配 WebAppContext
                        // 停止 WebAppContext 中的 Servlet
                        webAppContext.stop();
                        // 移除 WebAppContext
                        contextHandlerCollection.removeHandler(webAppContext);
                        // The loop keeps going, so every matching context is stopped and removed,
                        // and true means at least one matched.
                        undeployed = true;
                    }
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error("Server can't undeploy new WebAppContext instace!", e);
                    }
                }
            }
        }
        return undeployed;
    }

    /**
     * 获取 ContextHandlerCollection 实例
     * 
     * @param server
     * @return
     */
    @Nonnull
    protected ContextHandlerCollection getContextHandlerCollection(Server server) {
        Handler[] handlers = server.getHandlers();
        for (Handler handler : handlers) {
            // The first ContextHandlerCollection among the server's handlers is used; any later
            // ones are ignored.
            if (handler instanceof ContextHandlerCollection) {
                return (ContextHandlerCollection) handler;
            }
        }
        // 需要新增一个 ContextHandlerCollection 实例
        ContextHandlerCollection contextHandlerCollection = new ContextHandlerCollection();
        server.addHandler(contextHandlerCollection);
        return contextHandlerCollection;
    }
}
