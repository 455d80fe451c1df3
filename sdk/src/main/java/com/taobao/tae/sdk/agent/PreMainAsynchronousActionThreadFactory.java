/*
 * Singleton ThreadFactory making daemon threads at priority 4, one below normal, so they never
 * keep the JVM alive; each name carries a number from a static counter starting at 1.
 */
package com.taobao.tae.sdk.agent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreMainAsynchronousActionThreadFactory implements ThreadFactory {

    private static final AtomicInteger threadIdGenerator = new AtomicInteger(1);

    public static final PreMainAsynchronousActionThreadFactory INSTANCE = new PreMainAsynchronousActionThreadFactory();

    private PreMainAsynchronousActionThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        String name = "PreMain Asynchronous Action Thread - " + threadIdGenerator.getAndIncrement();
        int priority = 4;
        boolean daemon = Boolean.TRUE;
        thread.setDaemon(daemon);
        thread.setName(name);
        thread.setPriority(priority);
        return thread;
    }

}
