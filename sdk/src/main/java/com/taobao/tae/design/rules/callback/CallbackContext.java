/*
 * Keeps one process-wide registry of ValidateCallback objects keyed by string; adding under an
 * existing key replaces the earlier callback, and looking up an unknown key returns null.
 */
package com.taobao.tae.design.rules.callback;

import java.util.HashMap;
import java.util.Map;

public class CallbackContext {

    private static Map<String, ValidateCallback> callbacks = new HashMap<String, ValidateCallback>();

    public static boolean                        useCallback = true;

    public static void addCallback(String key, ValidateCallback callback) {
        callbacks.put(key, callback);
    }

    public static ValidateCallback getCallback(String key) {
        return callbacks.get(key);
    }
}
