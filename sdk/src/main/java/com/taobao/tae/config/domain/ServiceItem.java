package com.taobao.tae.config.domain;

/**
 * An entry of app.yml's services: a service name and the handler (source file) that implements it.
 */
public class ServiceItem {

    private String serviceName;
    private String handler;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }
}
