/*
 * Checked exception for render engine failures, keeping the cause; its message is looked up by key
 * and formatted with the given arguments through the default caller-class message source.
 */
package com.taobao.tae.sdk.api.engine;

import com.taobao.commons.util.message.CallerClassMessage;

public class RenderEngineException extends Exception {

    private static final long serialVersionUID = -4871959152217713216L;
    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    public RenderEngineException(Throwable cause, String messageKey, Object... formatArguments) {
        super(defaultMessage.getMessage(messageKey, formatArguments), cause);
    }
}
