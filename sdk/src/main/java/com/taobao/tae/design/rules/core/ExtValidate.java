/*
 * Binds the extValidate XML element through JAXB to a list of ModuleValidate entries, one per
 * moduleValidate child; the getter hands back that bound list itself rather than a copy.
 */
package com.taobao.tae.design.rules.core;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 自定义扩展校验规则。
 */
@XmlRootElement(name = "extValidate")
public class ExtValidate implements Cloneable, DesignRulesInfo {

    @XmlElement(name = "moduleValidate", required = false)
    private List<ModuleValidate> moduleValidateList;

    /**
     * 获取模块自定义校验规则列表。
     *
     * @return  模块自定义校验规则列表。
     */
    public List<ModuleValidate> getModuleValidateList() {
        return moduleValidateList;
    }
}
