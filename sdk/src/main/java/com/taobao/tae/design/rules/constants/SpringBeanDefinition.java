/*
 * Holds the string bean identifiers for the rule container, validator, parser, Groovy executor,
 * loader and related services; as interface fields each one is implicitly public, static and
 * final, so any class can read them without an instance.
 */
package com.taobao.tae.design.rules.constants;

public interface SpringBeanDefinition {
    String RULE_CONTAINER_BEAN_ID                         = "ruleContainer";

    String RULE_VALIDATOR_BEAN_ID                         = "ruleValidator";

    String RULE_PARSER_BEAN_ID                            = "ruleParser";

    String RULE_GROOVY_EXECUTOR_BEAN_ID                   = "ruleGroovyExecutor";

    String DESIGN_RULES_CONTENT_DIAMOND_MANAGER_BEAN_ID   = "designRulesContentDiamondManager";

    String RULE_LOADER_BEAN_ID                            = "ruleLoader";

    String EXT_MODULE_SERVICE_BEAN_ID                     = "extModuleService";

    String APPLICATION_CONTEXT_SUPPORT_BEAN_ID                     = "applicationContextSupport";
}
