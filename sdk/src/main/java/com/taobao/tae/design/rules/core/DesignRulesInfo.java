/*
 * Marker interface with no methods, implemented by the JAXB-bound rule classes such as FootInfo
 * and HeaderRuleDO.
 */
package com.taobao.tae.design.rules.core;

public interface DesignRulesInfo {
}
