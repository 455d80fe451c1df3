package com.taobao.tae.sdk.agent;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link PreMainAsynchronousAction} would be called in scheduled thread.
 * 
 * 
 */
public interface PreMainAsynchronousAction extends PreMainAction {

    /**
     * Get the name for the Thread of this action.
     * 
     * @return the name for the Thread of this action.
     */
    @Nonnull
    String getName();

    /**
     * Get the interval for this asynchronous action.
     * 
     * @return the interval for this asynchronous action.
     */
    long getInterval();

    /**
     * Get {@link TimeUnit} for this asynchronous action.
     * 
     * @return the {@link TimeUnit} of {@link #getInterval()} and {@link #getDelay()}
     */
    @Nonnull
    TimeUnit geTimeUnit();

    /**
     * Get the delay to start.
     * 
     * @return the delay to start.
     */
    long getDelay();

}
