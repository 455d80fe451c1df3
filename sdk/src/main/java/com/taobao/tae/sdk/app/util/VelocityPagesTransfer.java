/*
 * Copies template pages into a target directory from the jar that holds the
 * META-INF/velocity-templates resource.
 */
package com.taobao.tae.sdk.app.util;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * 将jar中的模板页面转移到目标目录的帮助器类
 */
public class VelocityPagesTransfer {
    public void transfer(final File targetDirectory) throws IOException {
        // 提取模板资源所在jar包内的模板页面到目标目录
        final URL jarEntryURL = ClassLoaderUtil.getResource(VelocityPageJarEntryFilter.APP_RENDER_VELOCITY_TEMPLATES_DIRECTORY_RESOURCE_PATH);
        final String jarAbsolutePath = JarUtil.resolveJarAbsolutePath(jarEntryURL);
        final File jarSourceFile = new File(jarAbsolutePath);
        JarUtil.extract(jarSourceFile, targetDirectory, FilterMode.AND,
                new JarUtil.JarEntryFilter[]{VelocityPageJarEntryFilter.INSTANCE});
    }
}
