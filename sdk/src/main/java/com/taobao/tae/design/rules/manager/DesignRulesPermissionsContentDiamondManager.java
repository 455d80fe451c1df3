/*
 * Gives the base content manager two things: the data ID of the permission ID list, and a
 * generator that builds the data ID for each permission's own content. When a permission's content
 * updates, it parses the text into a PermissionDO with RuleParser and adds it to the shared
 * RuleContainer.
 */
package com.taobao.tae.design.rules.manager;

import com.taobao.tae.design.rules.core.PermissionDO;
import com.taobao.tae.design.rules.core.RuleContainer;
import com.taobao.tae.design.rules.core.RuleParser;
import com.taobao.tae.design.rules.util.PermissionDataIDGenerator;
import com.taobao.tae.design.rules.util.RuleConstants;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesignRulesPermissionsContentDiamondManager extends BaseRuleContentDiamondManager {
    @Autowired
    private RuleParser ruleParser;
    @Autowired
    private RuleContainer ruleContainer;

    @Override
    protected RuleDataIDGenerator getRuleDataIDGenerator() {
        // Each call builds a new generator; the generator keeps no state, so any instance gives
        // the same IDs.
        return new PermissionDataIDGenerator();
    }

    @Override
    protected String getIDsListDataID() {
        return RuleConstants.DESIGN_RULES_PERMISSIONS_IDS_LIST_CSV_CONTENT_DIAMOND_DATA_ID;
    }

    @Override
    protected void idsListContentUpdated(Set<Integer> idsSet) {

    }

    @Override
    protected void ruleContentUpdated(int id, String permissionContent) {
        // The numeric id is not used here; the permission's identity comes from its parsed
        // content.
        final PermissionDO permission = ruleParser.parsePermission(permissionContent);
        ruleContainer.addPermission(permission);
    }
}
