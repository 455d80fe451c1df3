/*
 * Checked exception carrying a readable packaging failure message.
 */
package com.taobao.tae.sdk.api.resources;

public class PackageException extends Exception {

    public PackageException(String message) {
        super(message);
    }

}
