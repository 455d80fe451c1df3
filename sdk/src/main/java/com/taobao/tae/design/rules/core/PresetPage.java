/*
 * JAXB binding for a presetPage element with three optional children: a page demo id, a
 * default-load flag and a condition string. The getters and setters only read and write these
 * fields.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pageDemoId", "defaultLoad", "condition" })
@XmlRootElement(name = "presetPage")
public class PresetPage implements Cloneable, DesignRulesInfo {
	@XmlElement(name = "pageDemoId", required = false)
	private Long pageDemoId;

	// Uses Boolean rather than boolean, so it stays null when the element is absent, and callers
	// can tell a missing flag from false.
	@XmlElement(name = "defaultLoad", required = false)
	private Boolean defaultLoad;

	// Free text taken as-is from the condition element; nothing in this class parses or checks it.
	@XmlElement(name = "condition", required = false)
	private String condition;

	public Long getPageDemoId() {
		return pageDemoId;
	}

	public void setPageDemoId(Long pageDemoId) {
		this.pageDemoId = pageDemoId;
	}

	public Boolean getDefaultLoad() {
		return defaultLoad;
	}

	public void setDefaultLoad(Boolean defaultLoad) {
		this.defaultLoad = defaultLoad;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

}
