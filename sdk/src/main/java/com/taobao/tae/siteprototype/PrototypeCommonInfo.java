/*
 * Shared base for prototype parts holding a template id that Jackson ignores when reading and
 * writing JSON.
 */
package com.taobao.tae.siteprototype;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties({"templateId"})
public class PrototypeCommonInfo {
    Integer templateId;

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }
}
