/*
 * Opens the start URL in the system's default browser through java.awt.Desktop, packaged as a
 * Runnable so it can run on a separate thread. A malformed URI or a platform without desktop
 * browsing support ends in a printed stack trace rather than a thrown exception.
 */
package com.taobao.tae.sdk.platform.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Web浏览器启动器
 */
public class WebBrowserLauncher implements Runnable {

    private String startUrl;

    /**
     * 构造方法
     * 
     * @param startUrl
     */
    public WebBrowserLauncher(String startUrl) {
        this.startUrl = startUrl;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // 启动 Web 浏览器
        launchWebBrowser();
    }

    /**
     * 启动Web浏览器
     */
    private void launchWebBrowser() {
        try {
            System.out.println("[提示]：正在启动浏览器...");
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(new URI(startUrl));
            System.out.println("[提示]：启动浏览器成功！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
