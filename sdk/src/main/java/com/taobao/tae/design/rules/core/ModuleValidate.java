/*
 * Binds a moduleValidate XML element whose required codeKey attribute is its only data, exposed
 * read-only through getCodeKey.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模块校验信息model
 * 
 * 
 */
@XmlRootElement(name = "moduleValidate")
public class ModuleValidate implements Cloneable, DesignRulesInfo {

    @XmlAttribute(name = "codeKey", required = true)
    private String codeKey;

    public String getCodeKey() {
        return codeKey;
    }
}
