/*
 * Base for actions run in the agent's pre-main phase. It supplies a logger named after the
 * concrete subclass, looks up messages by key through the shared default CallerClassMessage, and
 * by default logs an exception's message and stack trace at error level.
 */
package com.taobao.tae.sdk.agent;

import com.taobao.commons.util.message.CallerClassMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AbstractPreMainAction} implements {@link PreMainAction} , which had been execute in
 * pre-main phase.
 * 
 * 
 */
public abstract class AbstractPreMainAction implements PreMainAction {

    /**
     * Logger
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Cache {@link CallerClassMessage}
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    protected String getMessage(String messageKey, Object... arguments) {
        return defaultMessage.getMessage(messageKey, arguments);
    }

    /**
     * Formats the keyed message first, then logs it at error level, attaching the stack trace only
     * when a cause is given.
     */
    protected void error(Throwable cause, String key, Object... argments) {
        String message = getMessage(key, argments);
        if (logger.isErrorEnabled()) {
            if (cause != null) {
                logger.error(message, cause);
            } else {
                logger.error(message);
            }
        }
    }

    @Override
    public void handleException(Exception e) {
        if (logger.isErrorEnabled()) {
            logger.error(e.getMessage(), e);
        }
    }
}
