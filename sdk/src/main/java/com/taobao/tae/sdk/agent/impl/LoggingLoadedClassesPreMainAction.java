/*
 * Periodically logs each newly loaded class with its location to an application logger, using a
 * second logger for classes whose location info cannot be built. The first run comes after one
 * minute and later runs every five minutes. A run is skipped entirely when the latest CPU usage
 * from SunOSResourceStatisticsPreMainAsynchronousAction is above 5.0. A set kept across runs means
 * each class is logged at most once per instance.
 */
package com.taobao.tae.sdk.agent.impl;

import com.google.common.collect.Sets;
import com.taobao.commons.util.ClassLocationInfo;
import com.taobao.tae.sdk.agent.AbstractPreMainAsynchronousAction;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LoggingLoadedClassesPreMainAction} 负责记录由ClassLoader加载的Class类对象。
 * 
 * 
 */
public class LoggingLoadedClassesPreMainAction extends AbstractPreMainAsynchronousAction {

    public static final String APP_LOGGER_DECLARATION_NAME = "APP_LOADED_CLASSES_INFO_LOGGER";

    public static final String BOOTSTRAP_LOGGER_DECLARATION_NAME = "BOOTSTRAP_LOADED_CLASSES_INFO_LOGGER";

    private final Logger appLoadedClassesLogger = LoggerFactory.getLogger(APP_LOGGER_DECLARATION_NAME);

    private final Logger bootstrapLoadedClassesLogger = LoggerFactory
            .getLogger(BOOTSTRAP_LOGGER_DECLARATION_NAME);

    /**
     * Remembers classes already seen; insertion ordered and never cleared, so it grows with the
     * number of loaded classes.
     */
    private final Set<Class<?>> loadedClassesSet = Sets.newLinkedHashSet();

    /**
     * 类与其加载位置之间的分隔字符。
     */
    public static final String CLASS_LOCATION_SEPARATOR = " => ";

    /**
     * Creates the logs directory, with any missing parents, up front; the result of mkdirs is
     * ignored.
     */
    public LoggingLoadedClassesPreMainAction() {
        File logsDirectory = SDKFileSystemUtil.logsDirectory();
        if (!logsDirectory.exists()) {
            logsDirectory.mkdirs();
        }
    }

    @Override
    public void execute(String args, Instrumentation instrumentation) throws Exception {
        double latestCpuUsage = SunOSResourceStatisticsPreMainAsynchronousAction.getLatestCpuUsage();
        if (latestCpuUsage > 5.0) {
            return;
        }

        Class[] classes = instrumentation.getAllLoadedClasses();
        for (Class klass : classes) {
            if (!loadedClassesSet.contains(klass)) {
                loadedClassesSet.add(klass);
                try {
                    // If building the location info throws, the class goes to the bootstrap logger
                    // instead; it stays in the set either way, so it is not retried on later runs.
                    ClassLocationInfo classLocationInfo = new ClassLocationInfo(klass);

                    if (appLoadedClassesLogger.isInfoEnabled()) {
                        String message = klass.getName() + CLASS_LOCATION_SEPARATOR
                                + classLocationInfo.getPath();
                        appLoadedClassesLogger.info(message);
                    }
                } catch (Exception e) {
                    if (bootstrapLoadedClassesLogger.isInfoEnabled()) {
                        bootstrapLoadedClassesLogger.info(String.format("Bootstrap Loaded Class : %s",
                                klass));
                    }
                }
            }
        }
    }

    /**
     * Exceptions from execute are discarded.
     */
    @Override
    public void handleException(Exception e) {
    }

    @Override
    @Nonnull
    public String getSubName() {
        return "Logging Loaded Classes";
    }

    /**
     * Together with geTimeUnit this means five minutes. These constant-returning methods are also
     * read by the superclass while building the thread name, before this class's fields are
     * initialised.
     */
    @Override
    public long getInterval() {
        return 5;
    }

    @Override
    @Nonnull
    public TimeUnit geTimeUnit() {
        return TimeUnit.MINUTES;
    }

    @Override
    public long getDelay() {
        return 1L;
    }

}
