/*
 * Listens for servlet request start and end events but does nothing on either one, because both
 * callbacks are empty.
 */
package com.taobao.tae.design.rules.web;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

public class RuleLocalCacheCleanerRequestListener implements ServletRequestListener {

    public void requestDestroyed(ServletRequestEvent sre) {
    }

    public void requestInitialized(ServletRequestEvent sre) {
    }

}
