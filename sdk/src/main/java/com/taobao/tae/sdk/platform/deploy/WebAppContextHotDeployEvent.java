package com.taobao.tae.sdk.platform.deploy;

import java.util.EventObject;

import org.mortbay.jetty.webapp.WebAppContext;

/** WebAppContextHotDeployEvent - WebApp's hot deployment event */
public class WebAppContextHotDeployEvent extends EventObject {

    private static final long serialVersionUID = -1792555351930853765L;

    /**
     * Construct a WebAppContextHotDeployEvent
     */
    public WebAppContextHotDeployEvent(WebAppContext webAppContext) {
        super(webAppContext);
    }

    /**
     * Getter method for the event source.
     *
     * @return the WebAppContext
     */
    @Override
    public WebAppContext getSource() {
        return (WebAppContext) super.getSource();
    }

    /**
     * Getter method for the WebAppContext.
     *
     * @return the WebAppContext
     */
    public WebAppContext getWebAppContext() {
        return getSource();
    }
}
