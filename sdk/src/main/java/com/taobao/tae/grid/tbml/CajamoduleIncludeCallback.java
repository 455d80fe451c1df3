/*
 * Collects the comma-separated cajamodule attribute value for a TBML filter and stores it in the
 * filter's shared context map under caja.modules.include, each module prefixed with openjs/. For a
 * value such as a,b the stored entry is built from openjs/a and openjs/b, joined by toCSV.
 */
package com.taobao.tae.grid.tbml;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.StringUtil;
import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.List;
import java.util.Map;

/**
 * 为cajamodule的每个名称加上"openjs/"前缀,并以逗号分隔的形式放入上下文
 */
public class CajamoduleIncludeCallback implements AttributeCallback {
    public static final String REQUIRED_CAJA_MODULE_PREFIX = "openjs/";

    public static final String CAJA_MODULES_INCLUDE_ATTRIBUTE_CONTEXT_NAME =
        "caja.modules.include";

    public String filterValue(TBMLFilter filter, String value,
                              Map<String, String> attributes) {
        Map<String, Object> contextMap = filter.getContextMap();

        List<String> modules = StringUtil.toList(value, ",");

        // If the list is empty, the context entry is not written, so any value set earlier stays.
        if (!modules.isEmpty()) {
            List<String> normalizedModules = Lists.newArrayListWithExpectedSize(modules.size());
            for (String module : modules) {
                String normalizedModule =
                    REQUIRED_CAJA_MODULE_PREFIX
                        + module;
                normalizedModules.add(normalizedModule);
            }

            String normalizedModulesString = StringUtil.toCSV(normalizedModules);

            // put replaces any earlier entry, so when several such attributes are filtered against
            // one context map, the last one wins.
            contextMap
                .put(CAJA_MODULES_INCLUDE_ATTRIBUTE_CONTEXT_NAME,
                     normalizedModulesString);
        }

        // Returns null on every path; the only effect is the context entry.
        return null;
    }

}
