/*
 * Wraps a pre-main asynchronous action as a Runnable so a scheduler or thread can run it, keeping
 * the agent arguments and Instrumentation captured at construction.
 */
package com.taobao.tae.sdk.agent;

import com.taobao.commons.util.message.CallerClassMessage;

import java.lang.instrument.Instrumentation;

import javax.annotation.Nonnull;

public class PreMainAsynchronousActionRunnableAdapter implements Runnable {

    private final String args;

    private final Instrumentation instrumentation;

    private final PreMainAsynchronousAction preMainAsynchronousAction;

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    public String getArgs() {
        return args;
    }

    @Nonnull
    public Instrumentation getInstrumentation() {
        return instrumentation;
    }

    @Nonnull
    public PreMainAsynchronousAction getPreMainAsynchronousAction() {
        return preMainAsynchronousAction;
    }

    public PreMainAsynchronousActionRunnableAdapter(PreMainAsynchronousAction preMainAsynchronousAction,
            String args, Instrumentation instrumentation) {
        this.preMainAsynchronousAction = preMainAsynchronousAction;
        this.instrumentation = instrumentation;
        this.args = args;
    }

    @Override
    public void run() {
        // Renames whichever thread runs this to the action's name, so a thread from
        // PreMainAsynchronousActionThreadFactory loses its numbered name once the adapter starts.
        Thread thread = Thread.currentThread();
        String name = preMainAsynchronousAction.getName();
        thread.setName(name);

        // Any Exception from execute goes to the action's own handleException instead of escaping
        // run; Errors are not caught.
        try {
            preMainAsynchronousAction.execute(args, instrumentation);
        } catch (Exception e) {
            preMainAsynchronousAction.handleException(e);
        }
    }

}
