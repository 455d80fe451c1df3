package com.taobao.tae.sdk.agent;

import com.taobao.commons.util.message.CallerClassMessage;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link AbstractPreMainAsynchronousAction} implements {@link PreMainAsynchronousAction} with
 * asynchronous mechanism.
 * 
 * 
 * 
 */
public abstract class AbstractPreMainAsynchronousAction extends AbstractPreMainAction
        implements PreMainAsynchronousAction {

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * This is built during construction, before subclass fields are initialized. Overrides of
     * getSubName, getDelay, getInterval and geTimeUnit must therefore not read subclass instance
     * state.
     */
    private final String name = defaultMessage.getMessage("premain.async.action.thread.name",
            getSubName(), getDelay(), getInterval(), geTimeUnit());

    protected AbstractPreMainAsynchronousAction() {

    }

    @Override
    @Nonnull
    public final String getName() {
        return name;
    }

    /**
     * Get the name of sub category.
     * 
     * @return the name of sub category.
     */
    protected abstract String getSubName();

    /**
     * Both delay and interval are read in this unit. Subclasses may return another one.
     */
    @Override
    @Nonnull
    public TimeUnit geTimeUnit() {
        return TimeUnit.SECONDS;
    }
}
