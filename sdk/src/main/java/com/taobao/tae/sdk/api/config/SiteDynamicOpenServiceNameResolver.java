/*
 * Turns a comma-separated config value into one OpenServiceProxy per listed service name for a
 * site, through a single shared instance whose config names start with site.openservice.
 */
package com.taobao.tae.sdk.api.config;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.service.OpenServiceProxy;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class SiteDynamicOpenServiceNameResolver implements ConfigResolver<List<OpenServiceProxy>> {

    public static final SiteDynamicOpenServiceNameResolver INSTANCE = new SiteDynamicOpenServiceNameResolver();

    private SiteDynamicOpenServiceNameResolver() {
    }

    @Nonnull
    @Override
    public String getConfigNamePrefix() {
        return "site.openservice.";
    }

    @Nonnull
    @Override
    public List<OpenServiceProxy> resolve(int siteID, String value) {
        if (StringUtils.isBlank(value)) {
            // Blank input, including null or only whitespace, yields an immutable empty list.
            return Collections.emptyList();
        }

        // Names are not trimmed, and String.split drops trailing empty strings: "a, b," gives "a"
        // and " b".
        String[] names = value.split(",");

        List<OpenServiceProxy> openServiceProxys = Lists.newArrayListWithCapacity(names.length);

        for (String name : names) {
            openServiceProxys.add(new OpenServiceProxy(siteID, name, false));
        }

        return openServiceProxys;
    }
}
