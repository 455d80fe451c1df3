/*
 * Bootstraps a Java agent. When the class is initialized, it gathers the jar files found one level
 * below DCSDK_HOME/lib and rewrites DCSDK_HOME as a normalized canonical path. premain then adds
 * those jars to the system class path and runs every service-loaded PreMainAction in turn. If a
 * system property asks for it, premain also schedules the PreMainAsynchronousAction services on a
 * scheduled thread pool.
 */
package com.taobao.tae.sdk.agent;

import com.taobao.commons.lang.ServiceLoaderUtil;
import com.taobao.commons.lang.URLUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

public class AgentPreMain {

    /**
     * Only the presence of this property matters, so any value, even "false", turns asynchronous
     * actions on.
     */
    public static final String ASYNCHRONOUS_ACTION_ENABLED_PROPERTY_NAME = "prmain.async.action.enabled";

    /**
     * The value is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException out of premain.
     */
    public static final String ASYNCHRONOUS_ACTION_THREAD_POOL_SIZE_PROPERTY_NAME = "prmain.async.action.thread.pool.size";

    public static final int DEFAULT_ASYNCHRONOUS_ACTION_THREAD_POOL_SIZE = 2;

    /** The jars under lib/&lt;group&gt;/, which premain appends to the system class path. */
    private static final List<File> libJarFiles = new ArrayList<File>();

    static {
        // addClassPath reads the raw DCSDK_HOME before setSystemProperties replaces it with the
        // normalized form. Any exception becomes an InstantiationError, so the class fails to
        // initialize and premain never runs.
        try {
            loadResources();

            addClassPath();

            setSystemProperties();
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationError(e.getMessage());
        }
    }

    private static void setSystemProperties() throws Exception {
        // package properties to system default property
        Properties systemProperties = System.getProperties();
        String sdkHomeKey = "DCSDK_HOME";
        // If DCSDK_HOME is unset, new File(null) throws NullPointerException, and the static block
        // turns it into an InstantiationError.
        File sdkHome = new File(System.getProperty(sdkHomeKey)).getCanonicalFile();
        String sdkHomePath = URLUtil.normalizePath(sdkHome.getCanonicalPath());
        systemProperties.put(sdkHomeKey, sdkHomePath);

    }

    private static void loadResources() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        classLoader.getResource("smarty.properties");
    }

    /**
     * The suffix test is case-sensitive, so "a.JAR" is rejected, and so are directories whose
     * names end in ".jar".
     */
    private final static class JarFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().endsWith(".jar");
        }
    }

    private static void addClassPath() throws Exception {
        // 将基础目录下的所有子目录类加入到 ClassPath 中
        String sdkHome = System.getProperty("DCSDK_HOME");
        File libDirectory = new File(sdkHome, "lib").getCanonicalFile();
        Set<File> subDirectories = new TreeSet<File>();
        // This is null when lib is missing or is not a directory, and then no jars are collected.
        File[] subFileDirectories = libDirectory.listFiles();
        if (subFileDirectories != null) {
            for (File subFileDirectory : subFileDirectories) {
                // Only jars exactly one level down are picked up. lib/x/a.jar is collected, while
                // lib/a.jar is skipped because listFiles on a plain file returns null, and
                // lib/x/y/a.jar is not searched.
                File[] jarFiles = subFileDirectory.listFiles(new JarFileFilter());
                if (jarFiles != null) {
                    for (File jarFile : jarFiles) {
                        libJarFiles.add(jarFile);
                    }
                }
            }
        }
    }

    private static void executeSynchronousActions(String args, Instrumentation instrumentation) {
        List<PreMainAction> preMainActionList = ServiceLoaderUtil.loadServicesList(PreMainAction.class);
        for (PreMainAction preMainAction : preMainActionList) {
            // Each action handles its own exception, so one failure does not stop the actions
            // after it.
            try {
                preMainAction.execute(args, instrumentation);
            } catch (Exception e) {
                preMainAction.handleException(e);
            }
        }
    }

    private static void executeASynchronousActions(String args, Instrumentation instrumentation) {

        List<PreMainAsynchronousAction> preMainAsynchronousActionList = Collections.emptyList();
        try {
            // If the services cannot be loaded, all asynchronous actions are silently skipped.
            preMainAsynchronousActionList = ServiceLoaderUtil.loadServicesList(PreMainAsynchronousAction.class);
        } catch (Exception ignored) {
            return;
        }

        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(
                getAsynchronousActionThreadPoolSize(),
                PreMainAsynchronousActionThreadFactory.INSTANCE);

        for (PreMainAsynchronousAction preMainAsynchronousAction : preMainAsynchronousActionList) {
            Runnable runnable = new PreMainAsynchronousActionRunnableAdapter(preMainAsynchronousAction, args, instrumentation);

            long interval = preMainAsynchronousAction.getInterval();
            // A zero or negative interval gives a one-shot run. For example, delay 5 with interval
            // 0 in SECONDS runs once at 5 s, while interval 10 runs at 5, 15, 25 s and so on.
            boolean isPeriodic = interval > 0;

            TimeUnit timeUnit = preMainAsynchronousAction.geTimeUnit();
            long delay = preMainAsynchronousAction.getDelay();

            if (isPeriodic) {
                // A positive interval means the action repeats at a fixed rate
                scheduledExecutorService.scheduleAtFixedRate(runnable, delay, interval, timeUnit);
            } else {
                scheduledExecutorService.schedule(runnable, delay, timeUnit);
            }
        }
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // The jars are appended before any action runs, so the service lookups below can find
        // implementations packaged in them.
        for (File jarFile : libJarFiles) {
            instrumentation.appendToSystemClassLoaderSearch(new JarFile(jarFile));
        }

        executeSynchronousActions(args, instrumentation);

        if (isAsynchronousActionEnabled()) {
            executeASynchronousActions(args, instrumentation);
        }
    }

    private static boolean isAsynchronousActionEnabled() {
        String asynchronousActionEnabledValue = System.getProperty(ASYNCHRONOUS_ACTION_ENABLED_PROPERTY_NAME);
        return asynchronousActionEnabledValue != null;
    }

    private static int getAsynchronousActionThreadPoolSize() {
        String threadPoolSizeValue = System.getProperty(ASYNCHRONOUS_ACTION_THREAD_POOL_SIZE_PROPERTY_NAME);
        // With no property set, the pool has 2 threads.
        int threadPoolSize = threadPoolSizeValue != null ? Integer.parseInt(threadPoolSizeValue) : DEFAULT_ASYNCHRONOUS_ACTION_THREAD_POOL_SIZE;
        return threadPoolSize;
    }

}
