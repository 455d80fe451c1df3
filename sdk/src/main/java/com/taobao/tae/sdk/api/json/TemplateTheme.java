package com.taobao.tae.sdk.api.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A template theme file (JSON): for each module, the module theme that the template theme uses.
 */
public class TemplateTheme {

    private List<TemplateThemeRule> rules = new ArrayList<TemplateThemeRule>();

    public List<TemplateThemeRule> getRules() {
        return rules;
    }

    public void setRules(List<TemplateThemeRule> rules) {
        this.rules = rules;
    }
}
