/*
 * Stateless singleton filter that accepts jar entries under META-INF/velocity-templates/ or whose
 * names end in .vm.
 */
package com.taobao.tae.sdk.app.util;

import com.taobao.commons.util.jar.JarUtil;

import java.util.jar.JarEntry;

/**
 * 模板页面的JarEntry过滤，接受"/META-INF/velocity-templates/"路径下的文件或后缀名为"*.vm"的文件
 */
public class VelocityPageJarEntryFilter implements JarUtil.JarEntryFilter {
    public static final VelocityPageJarEntryFilter INSTANCE = new VelocityPageJarEntryFilter();
    // 应用放在classpath下的模板目录
    public static final String APP_RENDER_VELOCITY_TEMPLATES_DIRECTORY_RESOURCE_PATH = "/META-INF/velocity-templates/";

    private VelocityPageJarEntryFilter() {
    }


    @Override
    public boolean accept(final JarEntry jarEntry) {
        String path = jarEntry.getName();
        // Jar entry names have no leading slash, so substring(1) drops the first character of the
        // resource path before the prefix test.
        return path.startsWith(APP_RENDER_VELOCITY_TEMPLATES_DIRECTORY_RESOURCE_PATH.substring(1)) || path.endsWith(".vm");
    }
}
