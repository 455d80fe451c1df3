/*
 * Builds a text report of the JVM's system properties, exposed through one shared instance. Class
 * initialization first loads a key-to-title properties file from the classpath into a static
 * table, then creates INSTANCE. toRuntimeInfo writes a title fetched through CallerClassMessage,
 * followed by one key=value line per system property in sorted key order.
 */
package com.taobao.tae.sdk.platform.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.lang.SystemUtils;

public class ClientInfo {

    private static String KEY_TITLE_MAPPING_PROPERTIES_RESOURCE_PATH =
    "/META-INF/conf/client-info-key-title-mapping.properties";

    private static Properties requiredProperties = new Properties();

    static {

        // If the resource is not found, url is null and openStream throws, which the catch below
        // absorbs, leaving requiredProperties empty.
        URL url = ClassLoaderUtil.getResource(KEY_TITLE_MAPPING_PROPERTIES_RESOURCE_PATH);
        try {

            InputStream in = url.openStream();
            try {
                // Decoding uses the JVM's file encoding, so how non-ASCII titles are read depends
                // on the platform default.
                Reader reader = new InputStreamReader(in, SystemUtils.FILE_ENCODING);
                requiredProperties.load(reader);
            } finally {
                in.close();
            }

        } catch (Exception e) {
            // a missing or unreadable mapping file is ignored
        }

    }

    /**
     * Static initializers run in textual order, so the mapping file is already loaded when this
     * instance is created.
     */
    public static final ClientInfo INSTANCE = new ClientInfo();

    private String getMessage(String messageKey, Object... arguments) {
        return CallerClassMessage.DEFAULT.getMessage(messageKey, arguments);
    }

    private ClientInfo() {

    }

    @Nonnull
    public String toRuntimeInfo() {
        String runtimeTitle = getMessage("runtime.title");
        StringBuilder runtimeInfoBuilder = new StringBuilder(runtimeTitle);
        runtimeInfoBuilder.append(SystemUtils.LINE_SEPARATOR);
        // A TreeMap orders entries by key, e.g. file.encoding before java.version, whatever order
        // System.getProperties yields.
        Map<String, String> map = Maps.newTreeMap();
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            map.put(entry.getKey().toString(), entry.getValue().toString());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            runtimeInfoBuilder.append(key).append("=").append(entry.getValue()).append(SystemUtils.LINE_SEPARATOR);
        }

        return runtimeInfoBuilder.toString();
    }

    public String toString() {

        return super.toString();
    }

}
