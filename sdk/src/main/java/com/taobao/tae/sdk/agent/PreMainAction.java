package com.taobao.tae.sdk.agent;

import java.lang.instrument.Instrumentation;

/**
 * Action would execute in pre-main phase in JVM. When you register PreMainAction,you may execute
 * any operations you want in JVM.
 * 
 * 
 */
public interface PreMainAction {
    /**
     * Execute the action.
     * 
     * @param args arguments for the action
     * @param instrumentation the {@link Instrumentation} of the agent.
     * @throws Exception if cannot call this action.
     */
    void execute(String args, Instrumentation instrumentation) throws Exception;

    /**
     * Handle exception thrown by {@link #execute(String, Instrumentation)}
     * 
     * @param exception exception thrown by {@link #execute(String, Instrumentation)}
     */
    void handleException(Exception exception);
}
