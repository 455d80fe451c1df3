/*
 * Records the href of each link whose rel is stylesheet in a list kept in the filter's shared
 * context map. Other code can read that list through getCssHrefValueList.
 */
package com.taobao.tae.grid.tbml;

import com.google.common.collect.Lists;
import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class LinkHrefCallback implements AttributeCallback {

    public static final String CSS_HREF_VALUE_LIST_CONTEXT_NAME = "cssHrefValueList";

    private static final String CSS_REL_ATTRIBUTE_NAME="rel";

    /**
     * Creates and stores an empty list the first time it is called on a map, so later callers add
     * to the same instance. Any other object already stored under this key makes the cast fail
     * when it is used as a list.
     */
    public static List<String> getCssHrefValueList(
                                                   Map<String, Object> contextMap) {
        List<String> cssHrefValueList = (List<String>) contextMap
            .get(CSS_HREF_VALUE_LIST_CONTEXT_NAME);

        if (cssHrefValueList == null) {
            cssHrefValueList = Lists.newArrayList();
            contextMap.put(CSS_HREF_VALUE_LIST_CONTEXT_NAME, cssHrefValueList);
        }

        return cssHrefValueList;
    }

    public String filterValue(TBMLFilter filter, String value,
                              Map<String, String> attributes) {
        // A missing rel gives null, which equalsIgnoreCase treats as no match, so the link is
        // skipped.
        boolean isCss = "stylesheet".equalsIgnoreCase(attributes.get(CSS_REL_ATTRIBUTE_NAME));

        if(isCss){
        	 Map<String, Object> contextMap = filter.getContextMap();
             List<String> cssHrefValueList = getCssHrefValueList(contextMap);
             // Values are appended in the order filterValue is called, and duplicates are kept.
             cssHrefValueList.add(value);
        }
        
        return null;
    }

}
