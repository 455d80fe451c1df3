/*
 * Handles incoming permission upgrades at the /design/rules/permission/upgrade path.
 */
package com.taobao.tae.design.rules.web.processor;

public class DesignRulesPermissionReceiverProcessor extends AbstractDesignRulesReceiverProcessor {

    @Override
    protected boolean isProcessedPermission() {
        // Returning true marks this processor as handling permission data.
        return true;
    }

    @Override
    public String requestURIMapping() {
        return "/design/rules/permission/upgrade";
    }
}
