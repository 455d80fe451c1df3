/*
 * Extends the library's CSS filter to record, for each processed rule, a copy of its selector list
 * mapped to the rule's filtered attribute text. After filtering, callers can read that map and the
 * parsed attribute list. It can be built from a config id or from a CssConfig.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.css.config.CssConfig;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.CssFilter;
import com.taobao.top.tbml.logger.FilteredLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCssFilter extends CssFilter {
    
    private Map<ArrayList<String>, String> cssStructure = new HashMap<ArrayList<String>, String>();
    
    public List<CssAttribute> getCssAttributesList() {
        return attrs;
    }

    public ShopCssFilter(String configID,FilteredLogger logger) {
        super(configID,logger);
    }
    
    public ShopCssFilter(CssConfig cssConfig,FilteredLogger logger) {
        super(cssConfig,logger);
    }

    @Override
    protected void dealAttributes() {
        // The parent must run first, so that attributesToStringBuilder holds this rule's
        // attributes.
        super.dealAttributes();

        ArrayList<ArrayList<String>> selectors = this.selectorManager.getSelectors();
        for (ArrayList<String> selector : selectors) {
            // The selector list is copied because a mutable list used as a HashMap key must not
            // change after insertion. Every selector in a grouped rule gets the same text.
            this.cssStructure.put((ArrayList<String>) selector.clone(), this.attributesToStringBuilder()
                .toString());
        }

    }

    public Map<ArrayList<String>, String> getCssStructure() {
        return cssStructure;
    }

}
