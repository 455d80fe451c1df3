package com.taobao.tae.engine;

/**
 * No code is found for a code key.
 */
public class CodeNotFoundException extends TaeEngineException {

    private static final long serialVersionUID = 1L;

    public CodeNotFoundException(String codekey) {
        super("Code not found: " + codekey);
    }
}
