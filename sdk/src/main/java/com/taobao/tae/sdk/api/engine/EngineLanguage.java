/*
 * Lists the script languages an engine can run, and maps a language name to one regardless of
 * case; a null name or an unknown one throws.
 */
package com.taobao.tae.sdk.api.engine;

public enum EngineLanguage {
    PHP, GROOVY, NONE;

    public static EngineLanguage toEngineLanguage(String language)
            throws IllegalArgumentException, NullPointerException {
        return EngineLanguage.valueOf(language.toUpperCase());
    }
}
