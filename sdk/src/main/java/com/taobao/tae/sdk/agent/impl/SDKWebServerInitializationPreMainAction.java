/*
 * Prepares the SDK web server before main runs. It fills the shared ServerInfo with version, host
 * and port, copies schema files from the jar into the config directory, creates the apps, htdocs,
 * temp and logs directories, steps the port upward while it is taken, and prints the final
 * settings. All steps share the static serverInfo, so order matters: the port probe reads the port
 * initServerInfo set, and the echo shows the port after any changes.
 */
package com.taobao.tae.sdk.agent.impl;

import com.taobao.commons.util.jar.JarUtil;
import com.taobao.tae.sdk.agent.AbstractPreMainAction;
import com.taobao.tae.sdk.api.util.NetworkUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.util.SDKConstants;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.ServerInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * {@link SDKWebServerInitializationPreMainAction}初始化SDK WebServer。<br/>
 * <code>
 *     1. 初始化ServerInfo。
 * </code><br/>
 * <code>
 *     2. 复制schema文件到配置目录。
 * </code><br/>
 * <code>
 *     3. 创建所需目录。
 * </code><br/>
 * <code>
 *     4. 端口被占用时尝试新的端口。
 * </code><br/>
 * <code>
 *     5. echo服务器信息。
 * </code><br/>
 * 
 * 
 */
public class SDKWebServerInitializationPreMainAction extends AbstractPreMainAction {

    /**
     * ServerInfo instance obtained once per class load; every step below reads or writes it.
     */
    private static final ServerInfo serverInfo = ServerInfo.getSingleton();

    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {
        initServerInfo(serverInfo);
        // copy the schema files in Jar Files to the config directory
        copySchemeFilesToConfigDirectory();
        // create directories
        makeDirectoriesIfAbsent(SDKFileSystemUtil.appsDirectory(), SDKFileSystemUtil.htdocs(),
                SDKFileSystemUtil.tempDirectory(), SDKFileSystemUtil.logsDirectory());
        // find next port provided the existed port has be occupied.
        changePortIfPreviousUnavaiable();
        // echo SDK related information.
        echoServerInfo(serverInfo);
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist. A false result from mkdir is
     * neither logged nor raised; only an exception during creation is logged and rethrown wrapped
     * in a RuntimeException, which ends the action.
     */
    private void makeDirectoryIfAbsent(File directory) {
        if (!directory.exists()) {
            try {
                if (directory.mkdir()) {
                    if (logger.isInfoEnabled()) {
                        String message = getMessage("dir.create.success", directory.getAbsolutePath());
                        logger.info(message);
                    }
                }
            } catch (Exception e) {
                String message = getMessage("dir.create.failed", directory.getAbsolutePath());
                if (logger.isErrorEnabled()) {
                    logger.error(message);
                }
                throw new RuntimeException(message, e);
            }
        } else {
            if (logger.isInfoEnabled()) {
                String message = getMessage("dir.exists", directory.getAbsolutePath());
                logger.info(message);
            }
        }
    }

    private void makeDirectoriesIfAbsent(File... directories) {
        for (File directory : directories) {
            makeDirectoryIfAbsent(directory);
        }
    }

    /**
     * Called before changePort, so the printed port is the one about to be tried, and attempts is
     * the count left after this move.
     */
    private void printPortErrorMessage(int attempts) {
        int previousPort = serverInfo.getPort();
        StringBuilder message = new StringBuilder();
        message.append("[警告]：SDK服务端口：").append(previousPort).append("已经被其他程序占据，").append("SDK尝试启用新的端口：")
                .append(nextPort(previousPort)).append("。").append("剩余尝试次数：").append(attempts);
        System.err.println(message.toString());
    }

    private int nextPort(int previousPort) {
        return previousPort + 1;
    }

    /**
     * Moves the port at most five times. With 8080 through 8085 all taken, the port steps to 8081
     * through 8085 as the remaining count falls from 4 to 0; the sixth check still fails, the loop
     * breaks and a RuntimeException is thrown. If 8083 is free, the loop stops there and the port
     * stays 8083.
     */
    void changePortIfPreviousUnavaiable() {
        int attempts = 5;
        while (!isPortAvaiable()) {
            if (attempts < 1) {
                break;
            }
            --attempts;
            printPortErrorMessage(attempts);
            changePort();

        }

        // Re-checks availability because the loop also ends when the fifth move lands on a free
        // port, and that case must not throw.
        if (attempts < 1 && !isPortAvaiable()) {
            throw new RuntimeException("");
        }
    }

    private void changePort() {
        int previousPort = serverInfo.getPort();
        int newPort = nextPort(previousPort);
        serverInfo.setPort(newPort);
    }

    private boolean isPortAvaiable() {
        int port = serverInfo.getPort();
        return NetworkUtil.isAvailableLocalPort(port);
    }

    private void echo0(String message) {
        System.out.println(message);
    }

    private void echo(String key, Object... argments) {
        String message = getMessage(key, argments);
        echo0(message);
    }

    private void echoServerInfo(ServerInfo serverInfo) {

        echo("sdk.version", serverInfo.getVersion());
        echo("sdk.path", SDKConstants.SDK_HOME_PATH);
        echo("sdk.ip", serverInfo.getHostAddress());
        echo("sdk.port", serverInfo.getPort());

        echo("sdk.bin.path", SDKConstants.BIN_PATH);
        echo("sdk.htdocs.path", SDKConstants.HTDOCS_PATH);
        echo("sdk.docs.path", SDKConstants.DOCS_PATH);
        echo("sdk.apps.path", SDKConstants.APPS_PATH);
        echo("sdk.logs.path", SDKConstants.LOGS_PATH);
        echo("sdk.db.path", SDKConstants.DB_PATH);
        echo("sdk.config.path", SDKConstants.CONFIG_PATH);

        echo("java.version", System.getProperty("java.version"));
        // Compares against the feedback host name that initServerInfo puts in place of the host
        // address when that host resolves locally, so the printed on/off message matches that
        // earlier decision.
        if (serverInfo.getHostAddress().equals("feedback-server.example")) {
            echo("sdk.defect.feedback.on");
        } else {
            echo("sdk.defect.feedback.off");
        }
    }

    private void copySchemeFilesToConfigDirectory() {
        File configDirectory = SDKFileSystemUtil.configDirectory();
        copySchemeFilesToConfigDirectory(configDirectory, TemplateUtil.COMMON_SCHEME_LOCATION,
                TemplateUtil.SITE_SCHEMA_LOCATION, TemplateUtil.MODULE_SCHEME_LOCATION);
    }

    /**
     * Each URL is handled on its own: a failure is logged and the loop moves on, and the stream is
     * closed quietly in finally even when opening it failed.
     */
    private void copySchemeFilesToConfigDirectory(File configDirectory, URL... schemaURLsInJar) {
        for (URL schemaURLInJar : schemaURLsInJar) {
            InputStream inputStream = null;
            try {
                inputStream = JarUtil.getFileInputStream(schemaURLInJar);

                // The target name is the text after the last slash of the URL, so each schema
                // lands in the config directory under its plain file name, replacing any existing
                // file.
                String fileName = StringUtils.substringAfterLast(schemaURLInJar.toString(), "/");
                File schemaFile = new File(configDirectory, fileName);
                // copy from URL to file
                char[] chars = IOUtils.toCharArray(inputStream, SystemUtils.FILE_ENCODING);
                // Content is decoded using the file.encoding system property and written back with
                // the default-charset overload of writeStringToFile.
                FileUtils.writeStringToFile(schemaFile, new String(chars));
            } catch (final Exception e) {
                if (logger.isErrorEnabled()) {
                    String message = getMessage("schema.read.error", schemaURLInJar);
                    logger.error(message, e);
                }
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * The version is fixed here. The host name comes from the sdk.web.host property and the port
     * from the integer property sdk.web.port, falling back to the local address and 8080; an
     * unparsable port value also yields 8080.
     */
    protected void initServerInfo(ServerInfo serverInfo) {
        serverInfo.setVersion("2.0.0");

        // virtual host
        String hostName = System.getProperty("sdk.web.host", NetworkUtil.getLocalHostAddress());
        // local host address
        String hostAddress = NetworkUtil.getLocalHostAddress();

        int port = Integer.getInteger("sdk.web.port", 8080);

        serverInfo.setHostName(hostName);
        serverInfo.setHostAddress(hostAddress);

        // The host address set just above is either kept or replaced by the feedback host name,
        // depending on whether that host resolves to this machine.
        if (isBinded2Local(hostAddress)) {
            serverInfo.setHostAddress("feedback-server.example");
            if (logger.isInfoEnabled()) {
                String message = getMessage("sdk.defect.feedback.on", (Object[]) null);
                logger.info(message);
            }
        } else {
            serverInfo.setHostAddress(hostAddress);
            if (logger.isInfoEnabled()) {
                String message = getMessage("sdk.defect.feedback.off", (Object[]) null);
                logger.info(message);
            }
        }
        serverInfo.setPort(port);

    }

    private boolean isBinded2Local(String localHostAddress) {
        boolean isBinded = false;
        try {
            InetAddress[] addresses = InetAddress.getAllByName("feedback-server.example");
            for (InetAddress address : addresses) {
                if (localHostAddress.equals(address.getHostAddress())
                        || "127.0.0.1".equals(address.getHostAddress())) {
                    isBinded = true;
                    return isBinded;
                }
            }
        } catch (UnknownHostException e) {
            if (logger.isWarnEnabled()) {
                String message = getMessage("sdk.defect.feedback.off", (Object[]) null);
                logger.warn(message, e);
            }
        }

        return isBinded;
    }
}
