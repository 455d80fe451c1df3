/*
 * Opens a given URL in the system's default web browser through java.awt.Desktop, packaged as a
 * Runnable so it can be handed to a thread.
 */
package com.taobao.tae.sdk.platform.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * 自动启动本地系统默认的Web Browser类
 *
 */
public class WebBrowserLauncher implements Runnable {  
  
    private String startUrl;  
  
    public WebBrowserLauncher(String startUrl) {  
        this.startUrl = startUrl;  
    }  
  
    public void run() {  
        launchWebBrowser();  
    }  
  
    private void launchWebBrowser() {  
        try {
            System.out.println("[INFO]: Starting Web Browser now...");  
            // getDesktop throws in headless or unsupported environments and browse throws on a
            // malformed URL; the catch below only prints these, so run never passes failure to its
            // caller.
            Desktop desktop = Desktop.getDesktop();  
            desktop.browse(new URI(this.startUrl));
            System.out.println("[INFO]: Web Browser Started!");  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
    }

}
