/*
 * Parses an app.yml text with SnakeYAML into a Config. The document must be a map or empty, and
 * the scalar keys are copied through text. Each of the three list keys is checked by list and
 * turned into UrlItem, ServiceItem or SecurityItem objects, which are appended to the Config's own
 * lists. A YAML syntax error or a wrong shape both surface as ConfigParseException.
 */
package com.taobao.tae.config;

import com.taobao.tae.config.domain.Config;
import com.taobao.tae.config.domain.SecurityItem;
import com.taobao.tae.config.domain.ServiceItem;
import com.taobao.tae.config.domain.UrlItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads app.yml. Top-level keys css, js, view, index, description, thumbnail and bizType are texts; urls (url, handler), services
 * (serviceName, handler) and securitys (url, role) are lists of maps. An empty file gives an empty
 * Config.
 */
public class ConfigParser {

    public static Config parse(String yaml) throws ConfigParseException {
        Object document;
        try {
            document = new Yaml().load(yaml);
        } catch (RuntimeException e) {
            // SnakeYAML reports syntax errors as runtime exceptions. Wrapping them leaves callers
            // with only the one checked ConfigParseException to handle.
            throw new ConfigParseException(e.getMessage(), e);
        }
        // A null document comes from an empty or comment-only file and is allowed. A top-level
        // list or scalar, such as "- a", is rejected.
        if (document != null && !(document instanceof Map)) {
            throw new ConfigParseException("app.yml must be a map, not " + document);
        }
        Map<?, ?> map = document == null ? Collections.emptyMap() : (Map<?, ?>) document;
        Config config = new Config();
        config.setCss(text(map, "css"));
        config.setJs(text(map, "js"));
        config.setView(text(map, "view"));
        config.setIndex(text(map, "index"));
        config.setDescription(text(map, "description"));
        config.setThumbnail(text(map, "thumbnail"));
        config.setBizType(text(map, "bizType"));
        for (Map<?, ?> entry : list(map, Constants.YAML_TAG_URLS)) {
            UrlItem item = new UrlItem();
            item.setUrl(text(entry, "url"));
            item.setHandler(text(entry, "handler"));
            config.getUrls().add(item);
        }
        for (Map<?, ?> entry : list(map, Constants.YAML_TAG_SERVICES)) {
            ServiceItem item = new ServiceItem();
            item.setServiceName(text(entry, "serviceName"));
            item.setHandler(text(entry, "handler"));
            config.getServices().add(item);
        }
        for (Map<?, ?> entry : list(map, Constants.YAML_TAG_SECURITYS)) {
            SecurityItem item = new SecurityItem();
            item.setUrl(text(entry, "url"));
            item.setRole(text(entry, "role"));
            config.getSecurity().add(item);
        }
        return config;
    }

    private static String text(Map<?, ?> map, String key) {
        // Non-text values are stringified, so "bizType: 3" gives "3" and "css: true" gives "true".
        // A missing key gives null.
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<?, ?>> list(Map<?, ?> map, String key) throws ConfigParseException {
        Object value = map.get(key);
        if (value == null) {
            return Collections.emptyList();
        }
        if (!(value instanceof List)) {
            throw new ConfigParseException(key + " must be a list");
        }
        // Every entry is checked before the unchecked cast, so parse never sees an entry that is
        // not a map. An empty list passes and adds no items.
        for (Object entry : (List<?>) value) {
            if (!(entry instanceof Map)) {
                throw new ConfigParseException("Each entry of " + key + " must be a map, not " + entry);
            }
        }
        return (List<Map<?, ?>>) value;
    }
}
