/*
 * Header names as string constants, split into nested Response and Request groups; the resource
 * servlet sets the Response ones and reads the Request ones to answer conditional GETs.
 */
package com.taobao.tae.sdk.api.constants;

/**
 * <pre>
 * SDK Http Header相关常量.
 * </pre>
 * 
 */
public interface HttpHeaderConstants {

    String CONNECTION = "Connection";

    /**
     * <pre>
     * Response相关常量.
     * </pre>
     * 
     */
    static interface Response {
        String E_TAG = "ETag";

        String LAST_MODIFIED = "Last-Modified";

        String DATE = "Date";

        String EXPIRES = "Expires";

        String CACHE_CONTROL = "Cache-Control";
    }

    /**
     * <pre>
     * Request相关常量.
     * </pre>
     * 
     */
    static interface Request {
        /**
         * Compared with the served ETag by exact string equality.
         */
        String IF_NONE_MATCH = "If-None-Match";

        String IF_MODIFIED_SINCE = "If-Modified-Since";
    }
}
