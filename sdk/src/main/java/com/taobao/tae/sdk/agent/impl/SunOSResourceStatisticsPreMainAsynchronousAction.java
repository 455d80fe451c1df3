/*
 * Samples this JVM's CPU usage and rewrites a file of suggested JVM memory options from the
 * current memory pools. Each call to execute runs computeCpuUsage and then
 * resetExtraJvmOptionsFile. computeCpuUsage compares each sample with the one before it, which is
 * kept in static fields that the static getters expose. resetExtraJvmOptionsFile builds an option
 * line from the committed heap, the pool ending in "Perm Gen" and the "Code Cache" pool. It writes
 * the file only when that line differs from the file's current content.
 */
package com.taobao.tae.sdk.agent.impl;

import com.google.common.collect.Maps;
import com.sun.management.OperatingSystemMXBean;
import com.sun.management.ThreadMXBean;
import com.taobao.tae.sdk.agent.AbstractPreMainAsynchronousAction;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class SunOSResourceStatisticsPreMainAsynchronousAction extends AbstractPreMainAsynchronousAction {

    /**
     * Process CPU time in nanoseconds at the previous sample. The next computeCpuUsage call
     * subtracts it from the new reading.
     */
    private static long    latestProcessCpuTime;

    /**
     * Uptime in milliseconds at the previous sample. It stays zero until the first sample, so the
     * first computeCpuUsage call only stores a baseline.
     */
    private static long    latestUpTime;

    /**
     * Keeps its old value whenever a sample yields no new figure, so getLatestCpuUsage returns
     * zero until two usable samples have been taken.
     */
    private static double  latestCpuUsage;

    /**
     * Holds one line of space-separated options, built by resetExtraJvmOptionsFile, in the JVM's
     * temporary directory.
     */
    public static final File  EXTRA_JVM_OPTIONS_FILE = new File( SystemUtils.getJavaIoTmpDir(), ".extra-jvm-options" );

    public static long getLatestProcessCpuTime() {
        return latestProcessCpuTime;
    }

    public static long getLatestUpTime() {
        return latestUpTime;
    }

    public static double getLatestCpuUsage() {
        return latestCpuUsage;
    }

    @Override
    @Nonnull
    protected String getSubName() {
        return "OS Resource Statistics";
    }

    @Override
    public long getInterval() {
        return 1L;
    }

    @Override
    public long getDelay() {
        return 30L;
    }

    @Override
    public void execute( String args, Instrumentation instrumentation ) throws Exception {
        final String javaVendor = SystemUtils.JAVA_VENDOR;
        if( !javaVendor.contains( "Sun" ) ) {
            // Statistics are only gathered on Sun JVMs.
            return;
        }

        final OperatingSystemMXBean operatingSystemMXBean =
            (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        final ThreadMXBean threadMXBean = (ThreadMXBean) ManagementFactory.getThreadMXBean();

        // CPU sampling comes first, so if writing the options file throws, this run's sample has
        // already been stored.
        computeCpuUsage( operatingSystemMXBean, runtimeMXBean );

        resetExtraJvmOptionsFile();
    }

    protected void resetExtraJvmOptionsFile() throws IOException {
        final MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();

        final StringBuilder newJvmOptionLineBuilder = new StringBuilder();

        final MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
        final long committedHeapMemory = heapMemoryUsage.getCommitted();
        // The initial heap size is the heap committed now: 268,435,456 bytes committed gives
        // -Xms256m.
        writeJvmOptionLine( newJvmOptionLineBuilder, "-Xms" + toMB( committedHeapMemory ) );

        final Map<String, MemoryPoolMXBean> memoryPoolMXBeansMap = getMemoryPoolMXBeansMap();

        // Uses the pool whose name ends with "Perm Gen", as the prefix depends on the collector.
        final MemoryPoolMXBean permMemoryPoolMXBean = findPermMemoryPoolMXBean( memoryPoolMXBeansMap );
        final long permMemory = permMemoryPoolMXBean.getUsage().getCommitted();
        // The maximum is twice the committed perm size: 67,108,864 bytes committed gives
        // -XX:PermSize=64m and -XX:MaxPermSize=128m.
        final long maxPermMemory = permMemory * 2;
        writeJvmOptionLine( newJvmOptionLineBuilder, "-XX:PermSize=" + toMB( permMemory ) );
        writeJvmOptionLine( newJvmOptionLineBuilder, "-XX:MaxPermSize=" + toMB( maxPermMemory ) );

        final MemoryPoolMXBean codeCacheMemoryPoolMXBean = memoryPoolMXBeansMap.get( "Code Cache" );
        // This takes the pool's maximum, not its committed size, so the reserved code cache equals
        // the running JVM's limit.
        final long maxCodeCacheMemory = codeCacheMemoryPoolMXBean.getUsage().getMax();
        writeJvmOptionLine( newJvmOptionLineBuilder, "-XX:ReservedCodeCacheSize=" + toMB( maxCodeCacheMemory ) );

        final String newJvmOptionLine = newJvmOptionLineBuilder.toString();
        final String previewJvmOptionLine;
        if( EXTRA_JVM_OPTIONS_FILE.exists() ) {
            previewJvmOptionLine = FileUtils.readFileToString( EXTRA_JVM_OPTIONS_FILE, SystemUtils.FILE_ENCODING );
        } else {
            previewJvmOptionLine = null;
        }
        // When the file is missing, the previous line is null and never equals the new one, so the
        // file is created. Otherwise the file is written only when the line changed, and the
        // comparison includes the trailing space.
        if( !newJvmOptionLine.equals( previewJvmOptionLine ) ) {
            FileUtils.write( EXTRA_JVM_OPTIONS_FILE, newJvmOptionLine, SystemUtils.FILE_ENCODING );
        }
    }

    private String toMB( final long memoryInByte ) {
        // Integer division truncates: 1,500,000 bytes becomes 1m.
        return memoryInByte / 1024 / 1024 + "m";
    }

    private void writeJvmOptionLine( final StringBuilder newJvmOptionLineBuilder, final String jvmOptionLine )
                                                                                                              throws IOException {
        // Every option, including the last, is followed by a space, so the finished line ends with
        // one.
        newJvmOptionLineBuilder.append( jvmOptionLine ).append( " " );
    }

    private MemoryPoolMXBean findPermMemoryPoolMXBean( final Map<String, MemoryPoolMXBean> memoryPoolMXBeansMap ) {
        for( Map.Entry<String, MemoryPoolMXBean> entry : memoryPoolMXBeansMap.entrySet() ) {
            // This returns the first match in hash-map iteration order, or null when no pool name
            // ends this way.
            if( entry.getKey().endsWith( "Perm Gen" ) ) {
                return entry.getValue();
            }
        }
        return null;
    }

    private Map<String, MemoryPoolMXBean> getMemoryPoolMXBeansMap() {
        final List<MemoryPoolMXBean> memoryPoolMXBeanList = ManagementFactory.getMemoryPoolMXBeans();
        final Map<String, MemoryPoolMXBean> memoryPoolMXBeansMap =
            Maps.newHashMapWithExpectedSize( memoryPoolMXBeanList.size() );
        for( MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeanList ) {
            // Pools that share a name overwrite each other, and the last one listed stays.
            memoryPoolMXBeansMap.put( memoryPoolMXBean.getName(), memoryPoolMXBean );
        }
        return memoryPoolMXBeansMap;
    }

    protected void computeCpuUsage( OperatingSystemMXBean operatingSystemMXBean, RuntimeMXBean runtimeMXBean ) {
        long upTime = runtimeMXBean.getUptime();
        int cpuNumber = operatingSystemMXBean.getAvailableProcessors();
        long processCpuTime = operatingSystemMXBean.getProcessCpuTime();
        // A first call, or a call where uptime did not advance, only records the baseline, so
        // elapsedTime is never zero in the division.
        if( latestUpTime > 0 && upTime > latestUpTime ) {
            long elapsedCpu = processCpuTime - latestProcessCpuTime;
            long elapsedTime = upTime - latestUpTime;
            /*
             * CPU usage in percent per processor: elapsed CPU time is in
             * nanoseconds, elapsed uptime in milliseconds. Capped at 99.
             */
            latestCpuUsage = Math.min( 99.0, elapsedCpu / ( elapsedTime * 10000.0 * cpuNumber ) );
        }
        latestUpTime = upTime;
        latestProcessCpuTime = processCpuTime;
    }

    @Override
    public void handleException( Exception e ) {
    }
}
