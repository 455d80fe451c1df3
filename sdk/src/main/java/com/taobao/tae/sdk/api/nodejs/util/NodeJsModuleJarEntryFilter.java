/*
 * Accepts a jar entry only when its name starts with a fixed resource-path prefix, so that a jar
 * extraction keeps one module's files.
 */
package com.taobao.tae.sdk.api.nodejs.util;

import com.taobao.commons.util.jar.JarUtil;

import java.util.jar.JarEntry;

public class NodeJsModuleJarEntryFilter implements JarUtil.JarEntryFilter {

    private final String nodeJsModuleResourcePath;

    public NodeJsModuleJarEntryFilter(String nodeJsModuleResourcePath) {
        this.nodeJsModuleResourcePath = nodeJsModuleResourcePath;
    }

    @Override
    public boolean accept(JarEntry jarEntry) {
        String name = jarEntry.getName();
        // This is a plain prefix test: the prefix "nodejs/node_modules/foo" also accepts entries
        // under "nodejs/node_modules/foobar/".
        return name.startsWith(nodeJsModuleResourcePath);
    }
}
