/*
 * Flags each jsoup node whose name matches the element name given at construction, adding one
 * error result per matching node to the shared results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;

import java.util.Map;

import org.jsoup.nodes.Node;

/**
 * A validator validates target elements excluded from a page setting.
 */
class ExcludingElementValidator extends AbstractValidator<Node, String> implements NodeValidator {

    private final String elementName;

    ExcludingElementValidator(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public void doValidate(Node node, Map<String, Object> context, ValidationResults<String> results) throws NullPointerException, IllegalArgumentException, RuntimeException {
        String nodeName = node.nodeName();
        // The match ignores case, so a configured "iframe" also flags a node named "IFRAME". The
        // error carries the node's own spelling of the name.
        if (elementName.equalsIgnoreCase(nodeName)) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 15, nodeName);
            results.add(result);
        }
    }
}
