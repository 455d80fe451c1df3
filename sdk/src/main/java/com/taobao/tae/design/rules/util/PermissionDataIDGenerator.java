/*
 * Builds the data ID for one permission's content by appending its numeric ID to a fixed prefix.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.tae.design.rules.manager.BaseRuleContentDiamondManager;

public class PermissionDataIDGenerator implements BaseRuleContentDiamondManager.RuleDataIDGenerator {

    @Override
    public String generate(final int id) {
        final StringBuilder dataIDBuilder = new StringBuilder(
                RuleConstants.DESIGN_RULES_PERMISSION_XML_CONTENT_DIAMOND_DATA_ID_PREFIX);

        // For example, ID 7 gives the prefix followed by "7", and a negative ID keeps its minus
        // sign.
        dataIDBuilder.append(id);

        return dataIDBuilder.toString();
    }
}
