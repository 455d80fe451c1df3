/*
 * Declares an empty interface that has no methods.
 */
package com.taobao.tae.sdk.platform;

public interface ServerStartupListener {
}
