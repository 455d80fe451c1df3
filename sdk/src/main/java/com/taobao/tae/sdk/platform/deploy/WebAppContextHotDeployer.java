/*
 * Hot-deploys web applications into a running Jetty server. deploy adds a WebAppContext to the
 * server's ContextHandlerCollection and starts it, while undeploy stops and removes every context
 * whose resource base matches a given directory. Both use getContextHandlerCollection, which
 * reuses the server's first collection or adds a new one, so the two calls work on the same
 * collection.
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

/** WebAppContextHotDeployer - WebAppContext's hot deployer */
public class WebAppContextHotDeployer {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public boolean deploy(Server server, WebAppContext webAppContext) {
        boolean deployed = false;
        // 获取Server中的ContextHandlerCollection
        ContextHandlerCollection contextHandlerCollection = getContextHandlerCollection(server);
        contextHandlerCollection.addHandler(webAppContext);
        // An already-started context stays registered, but the method returns false, because
        // deployed is set only after a successful start.
        if (!webAppContext.isStarted()) {
            try {
                webAppContext.start();
                deployed = true;
            } catch (Exception e) {
                // On a start failure the handler is removed again, so the collection holds no
                // half-deployed context.
                contextHandlerCollection.removeHandler(webAppContext);
                if (logger.isErrorEnabled()) {
                    logger.error("Server can't deploy new WebAppContext instance!", e);
                }
            }
        }
        return deployed;
    }

    public boolean undeploy(Server server, File taeApplicationDirectory) {
        boolean undeployed = false;
        // 获取Server中的ContextHandlerCollection
        ContextHandlerCollection contextHandlerCollection = getContextHandlerCollection(server);
        Handler[] handlers = contextHandlerCollection.getHandlers();
        String taeApplicationDirectoryPath = taeApplicationDirectory.getAbsolutePath();
        for (Handler handler : handlers) {
            if (handler instanceof WebAppContext) {
                WebAppContext webAppContext = (WebAppContext) handler;
                String resourceBase = webAppContext.getResourceBase();
                // An exception while building the resource or stopping a context is logged, and
                // the loop goes on with the next handler.
                try {
                    // 注意路径中最后多加了一个"/"
                    String taeAppResource = Resource.newResource(taeApplicationDirectoryPath).toString() + "/";
                    // Every match is stopped and removed, so several contexts on the same
                    // directory are all undeployed; the result is true if at least one was.
                    if (resourceBase.equals(taeAppResource)) {
                        webAppContext.stop();
                        contextHandlerCollection.removeHandler(webAppContext);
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

    @Nonnull
    protected ContextHandlerCollection getContextHandlerCollection(Server server) {
        ContextHandlerCollection contextHandlerCollection = null;
        Handler[] handlers = server.getHandlers();
        // Only the server's top-level handlers are searched, and the first
        // ContextHandlerCollection found is returned.
        for (Handler handler : handlers) {
            if (handler instanceof ContextHandlerCollection) {
                contextHandlerCollection = (ContextHandlerCollection) handler;
                return contextHandlerCollection;
            }
        }
        // 如果Server中没有ContextHandlerCollection创建并放入Server。
        contextHandlerCollection = new ContextHandlerCollection();
        server.addHandler(contextHandlerCollection);
        return contextHandlerCollection;
    }
}
