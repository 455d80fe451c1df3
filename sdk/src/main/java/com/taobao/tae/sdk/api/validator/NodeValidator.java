/*
 * Declares the validator type for jsoup Nodes with String results.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.Validator;

import org.jsoup.nodes.Node;

public interface NodeValidator extends Validator<Node, String> {
}
