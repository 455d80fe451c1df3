/*
 * Builds the data ID of a product's design-rules content as a fixed prefix followed by the decimal
 * product ID.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.tae.design.rules.manager.BaseRuleContentDiamondManager;

public class ProductDesignRulesContentDataIDGeneator implements BaseRuleContentDiamondManager.RuleDataIDGenerator {

    @Override
    public String generate(final int productID) {
        // String.valueOf gives the same digits as append(int) would, so product 42 adds "42".
        final StringBuilder dataIDStringBuilder = new StringBuilder(RuleConstants.DESIGN_RULES_XML_CONTENT_DIAMOND_DATA_ID_PREFIX)
                .append(String.valueOf(productID));

        return dataIDStringBuilder.toString();
    }
}
