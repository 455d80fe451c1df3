package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;

import java.util.Map;

import org.jsoup.nodes.Node;

/**
 * Element Attribute 存在校验器，检测并确保 Element 中不存在给定的 Attribute 属性。
 */
class ExcludingElementAttributeValidator extends AbstractValidator<Node, String>
        implements NodeValidator {

    /**
     * Element Attribute 属性名。
     */
    private final String elementAttributeName;

    /**
     * 创建一个 Element Attribute 存在校验器对象，检测并确保 Element 中不存在给定
     * Attribute 属性。
     * 
     * @param elementAttributeName
     *            待校验的 Element Attribute 属性名。
     */
    ExcludingElementAttributeValidator(String elementAttributeName) {
        this.elementAttributeName = elementAttributeName;
    }

    @Override
    public void doValidate(Node node, Map<String, Object> context,
                           ValidationResults<String> results) throws NullPointerException,
            IllegalArgumentException, RuntimeException {
        // Checks only this node's own attributes and reports at most one error, 130/16, per node.
        if (node.hasAttr(elementAttributeName)) {
            results.add(ValidatorUtil.newErrorResult(130, 16, node
                    .nodeName(), elementAttributeName));
        }
    }

}
