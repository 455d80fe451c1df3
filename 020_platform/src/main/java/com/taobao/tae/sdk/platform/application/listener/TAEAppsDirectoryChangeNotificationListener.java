/*
 * Keeps the Jetty server's deployed web apps in step with the app directories listed by
 * SDKFileSystemUtil. The constructor deploys every listed directory, and file change events drive
 * the rest. onModified deploys listed directories not yet cached and undeploys cached ones no
 * longer listed, while onDeleted undeploys every cached directory. The cache of directory to
 * WebAppContext gains entries only after a successful deploy and loses them only after a
 * successful undeploy, so it is the listener's record of what is live. The actual start and stop
 * work is delegated to WebAppContextHotDeployer.
 */
package com.taobao.tae.sdk.platform.application.listener;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.tae.sdk.platform.application.TAEApplicationWebAppContextFactory;
import com.taobao.tae.sdk.platform.deploy.WebAppContextHotDeployer;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TAE App 应用目录变更监听器
 */
public class TAEAppsDirectoryChangeNotificationListener implements FileChangeNotificationListener {

    private final WebAppContextHotDeployer webAppContextHotDeployer;

    private final Server server;

    private final TAEApplicationWebAppContextFactory factory = TAEApplicationWebAppContextFactory.getSingleton();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Concurrent map, so undeploy can remove entries while onDeleted iterates over its entry set
     * without a ConcurrentModificationException.
     */
    private final Map<File, WebAppContext> fileWebAppContextCache = Maps.newConcurrentMap();

    public TAEAppsDirectoryChangeNotificationListener(Server server, WebAppContextHotDeployer webAppContextHotDeployer) {
        this.server = server;
        this.webAppContextHotDeployer = webAppContextHotDeployer;

        // 服务启动的时候，部署所有的 App 目录
        for (File appDirectory : SDKFileSystemUtil.getAppDirectoriesList()) {
            // Cached only after a successful deploy, so a directory that fails to start here is
            // tried again by onModified.
            WebAppContext webAppContext = factory.createWebAppContext(appDirectory);
            if (this.webAppContextHotDeployer.deploy(server, webAppContext)) {
                fileWebAppContextCache.put(appDirectory, webAppContext);
            }
        }
    }

    private void undeploy(File appDirectory) {
        // The entry is dropped only when the deployer stopped a matching context; otherwise it
        // stays cached and the next onModified picks it for undeploy again.
        if (webAppContextHotDeployer.undeploy(server, appDirectory)) {
            fileWebAppContextCache.remove(appDirectory);
            if (logger.isInfoEnabled()) {
                String message = String.format("解除TAE App 目录[%s]成功！", appDirectory.getAbsolutePath());
                logger.info(message);
            }

        }
    }

    @Override
    public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
        // 创建事件不做处理
    }

    @Override
    public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
        // 处理删除事件：解除部署所有已缓存的 App 目录
        for (Map.Entry<File, WebAppContext> entry : fileWebAppContextCache.entrySet()) {
            File appDirectory = entry.getKey();
            undeploy(appDirectory);
        }
    }

    @Override
    public void onModified(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
        // 处理修改事件
        // 找到那些目录没有被部署
        // 找到那些目录没有被解除部署
        List<File> appDirectoriesList = SDKFileSystemUtil.getAppDirectoriesList();
        for (File appDirectory : appDirectoriesList) {
            // Membership uses File.equals, which compares paths, so a directory listed with the
            // same path as a cached one is left alone.
            if (!fileWebAppContextCache.containsKey(appDirectory)) {
                WebAppContext webAppContext = factory.createWebAppContext(appDirectory);

                if (webAppContextHotDeployer.deploy(server, webAppContext)) {
                    fileWebAppContextCache.put(appDirectory, webAppContext);
                    if (logger.isInfoEnabled()) {
                        String message = String.format("部署TAE App 目录[%s]成功！", appDirectory.getAbsolutePath());
                        logger.info(message);
                    }
                }
            }
        }

        // 已缓存但不再存在的目录，表示已被删除的 App 目录
        List<File> toUndeployedAppDirectoriesList = Lists.newArrayList(fileWebAppContextCache.keySet());
        // Set difference by File.equals: with cache {a, b} and listing {b, c}, c was deployed
        // above and only a remains here to undeploy.
        toUndeployedAppDirectoriesList.removeAll(appDirectoriesList);
        for (File toUndeployAppDirectory : toUndeployedAppDirectoriesList) {
            // 解除部署 App 目录
            undeploy(toUndeployAppDirectory);
        }
    }

    /**
     * Exceptions from event handling are dropped here without logging.
     */
    @Override
    public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {

    }
}
