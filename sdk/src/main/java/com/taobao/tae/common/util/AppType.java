/*
 * Lists the supported application types, with a case-insensitive lookup that returns null when
 * nothing matches.
 */
package com.taobao.tae.common.util;

public enum AppType {
    php,javaweb,spring,groovyVelocity,groovy,velocity;
    public static AppType valueof(String value){
        for (AppType e : AppType.values()) {
            if (e.name().equalsIgnoreCase(value))
                return e;
        }
        return null;
    }
}
