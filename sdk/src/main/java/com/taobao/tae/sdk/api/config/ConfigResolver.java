/*
 * Pairs a config-name prefix with a factory that builds one T from a site's raw value.
 */
package com.taobao.tae.sdk.api.config;

import javax.annotation.Nonnull;

/**
 * @param <T>
 */
public interface ConfigResolver<T> {
    @Nonnull
    String getConfigNamePrefix();

    @Nonnull
    T resolve(int siteID, String value);
}
