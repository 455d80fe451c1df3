package com.taobao.tae.sdk.platform.deploy;

/** WebAppContextHotDeployListener */
public interface WebAppContextHotDeployListener {

    /**
     * WebAppContextEvent部署
     *
     * @param event
     */
    public void contextDeployed(WebAppContextHotDeployEvent event);

    /**
     * WebAppContextEvent卸载
     *
     * @param event
     */
    public void contextUndeployed(WebAppContextHotDeployEvent event);
}
