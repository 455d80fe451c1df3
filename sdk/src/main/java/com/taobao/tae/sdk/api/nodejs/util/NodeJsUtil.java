/*
 * Copies a named Node.js module from the classpath resource "nodejs/node_modules/<name>" to the
 * same relative path below the Java temp directory. The module is copied from a plain directory or
 * extracted from the jar that holds it, and the resulting directory is recorded. initNodeJsModule
 * must succeed for a name before getNodeJsModuleDirectory returns anything other than null for it.
 * The static set and map are shared by every caller. Init is synchronized and runs its copy at
 * most once per name per class loader.
 */
package com.taobao.tae.sdk.api.nodejs.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class NodeJsUtil {
    public static final String NODE_JS_MODULE_ROOT_RESOURCE_PATH = "nodejs/node_modules/";

    /**
     * A name is added only after its copy succeeded, so a failed init can be retried.
     */
    private static final Set<String> initializedNodeJsModulesSet = new ConcurrentSkipListSet<String>();

    /**
     * Read without the class lock by getNodeJsModuleDirectory, which is why a concurrent map is
     * used.
     */
    private static final Map<String, File> nodeJsModuleDirectoriesMap = Maps.newConcurrentMap();

    public static String createNodeJsModuleResourcePath(final String nodeJsModuleName) {
        // For example, "foo" becomes "nodejs/node_modules/foo". No separator or validity check is
        // made.
        return NODE_JS_MODULE_ROOT_RESOURCE_PATH + nodeJsModuleName;
    }

    private static File getNodeJsModuleDirectory0(final String nodeJsModuleResourcePath) {
        // For example, with the temp dir "/tmp", "nodejs/node_modules/foo" maps to
        // "/tmp/nodejs/node_modules/foo".
        File targetNodeJsModuleDirectory = new File(SystemUtils.getJavaIoTmpDir(), nodeJsModuleResourcePath);
        return targetNodeJsModuleDirectory;
    }

    public static File getNodeJsModuleDirectory(final String nodeJsModuleName) {
        // Returns null until initNodeJsModule has succeeded for this name.
        return nodeJsModuleDirectoriesMap.get(nodeJsModuleName);
    }

    public static synchronized void initNodeJsModule(final String nodeJsModuleName) {

        // Repeated calls for an initialized name return at once without copying again.
        if (initializedNodeJsModulesSet.contains(nodeJsModuleName)) {
            return;
        }

        String nodeJsModuleResourcePath = createNodeJsModuleResourcePath(nodeJsModuleName);
        URL nodeJsModuleResourceURL = ClassLoaderUtil.getResource(nodeJsModuleResourcePath);

        // A missing resource fails before anything is created or recorded.
        if (nodeJsModuleResourceURL == null) {
            throw new IllegalStateException("");
        }
        String protocol = nodeJsModuleResourceURL.getProtocol();

        File targetNodeJsModuleDirectory = getNodeJsModuleDirectory0(nodeJsModuleResourcePath);

        // The directory is created ahead of either copy path. An existing directory is reused and
        // its contents are not cleared.
        if (!targetNodeJsModuleDirectory.exists() && targetNodeJsModuleDirectory.mkdirs()) {
            // Do nothing.
        }

        try {

            // Protocols other than "file" and "jar" copy nothing, yet the directory is still
            // recorded and the name is marked as initialized.
            if ("file".equals(protocol)) {
                initNodeJsModuleFromFileSystem(targetNodeJsModuleDirectory, nodeJsModuleResourceURL);
            } else if ("jar".equals(protocol)) {
                // The jar branch extracts into the temp directory root, not into
                // targetNodeJsModuleDirectory. The entry names carry the module path themselves.
                initNodeJsModuleFromJar(nodeJsModuleResourcePath, nodeJsModuleResourceURL);
            }

            nodeJsModuleDirectoriesMap.put(nodeJsModuleName, targetNodeJsModuleDirectory);
        } catch (Exception e) {
            // Any copy failure is wrapped, and the name is left out of the set so that a later
            // call tries again.
            throw new IllegalStateException(e);
        }

        initializedNodeJsModulesSet.add(nodeJsModuleName);
    }

    static void initNodeJsModuleFromJar(String nodeJsModuleResourcePath, URL nodeJsModuleResourceURL) throws Exception {
        String jarAbsolutePath = JarUtil.resolveJarAbsolutePath(nodeJsModuleResourceURL);
        File jarSourceFile = new File(jarAbsolutePath);

        // There is a single filter, so FilterMode.AND keeps exactly the entries whose names start
        // with the module resource path.
        JarUtil.extract(jarSourceFile, SystemUtils.getJavaIoTmpDir(), FilterMode.AND,
                new JarUtil.JarEntryFilter[]{new NodeJsModuleJarEntryFilter(nodeJsModuleResourcePath)});
    }

    static void initNodeJsModuleFromFileSystem(File targetNodeJsModuleDirectory, URL nodeJsModuleResourceURL) throws Exception {
        // toURI decodes escapes such as %20 that URL.getPath would keep in the file name.
        File nodeModuleDirectory = new File(nodeJsModuleResourceURL.toURI());
        // The module directory's contents are merged into the target, overwriting files with the
        // same name.
        FileUtils.copyDirectory(nodeModuleDirectory, targetNodeJsModuleDirectory);
    }

    private NodeJsUtil() {
    }
}
