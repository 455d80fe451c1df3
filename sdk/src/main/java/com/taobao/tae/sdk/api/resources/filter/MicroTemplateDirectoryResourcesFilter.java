/*
 * Collects the files under a micro-template theme directory that match the
 * "microtemplate.resources" set in sdk-resources.xml and returns them as a read-only set. It reads
 * the same configuration file as the other directory filters in this package and differs only in
 * the resource id.
 */
package com.taobao.tae.sdk.api.resources.filter;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.resources.filter.DirectoryResourcesFilter;
import com.taobao.commons.lang.ClassLoaderUtil;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * 微模板目录过滤类
 *
 */
public class MicroTemplateDirectoryResourcesFilter {
    /**
     * meta-inf resources.xml配置文件中过滤的目标文件的id
     */
    public static final String RESOURCE_ID = "microtemplate.resources";

    /**
     * 配置文件所在路径
     */
    public static final URL RESOURCES_XML_CONFIG_FILE_URL = ClassLoaderUtil.getResource("META-INF/config/sdk-resources.xml");

    /**
     * 过滤微模板所在目录
     *
     * @param templateDirectory 微模板所在的模板主题根目录
     */
    @Nonnull
    @ReadOnly
    public Set<File> filter(File templateDirectory) {
        Set<File> resourceFilesSet = Collections.emptySet();

        try {
            // A new filter is built on every call from the URL resolved once at class
            // initialisation, so no filter state is kept between calls.
            DirectoryResourcesFilter resourcesFilter = new DirectoryResourcesFilter(RESOURCES_XML_CONFIG_FILE_URL);
            // The template directory is the root that the configured resource set is matched
            // against.
            resourceFilesSet = resourcesFilter.filter(RESOURCE_ID, templateDirectory);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // The caller gets an unmodifiable view, so changing the returned set throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(resourceFilesSet);
    }
}
