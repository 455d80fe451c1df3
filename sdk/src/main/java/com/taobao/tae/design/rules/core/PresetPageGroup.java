/*
 * Maps a presetPageGroup element whose groupName and condition children are both optional, and
 * JAXB reads them through the fields. Two groups are equal when both strings match, with nulls
 * matching nulls, so they can serve as set members or map keys.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A page group that is made when a site is created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "groupName", "condition" })
@XmlRootElement(name = "presetPageGroup")
public class PresetPageGroup {

	@XmlElement(name = "groupName", required = false)
	private String groupName;

	@XmlElement(name = "condition", required = false)
	private String condition;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	@Override
	public int hashCode() {
		// The factor 31 keeps swapped values apart: groupName "a" with condition "b" gives
		// 31*97+98=3105, while the reverse gives 31*98+97=3135.
		return 31 * (groupName == null ? 0 : groupName.hashCode()) + (condition == null ? 0 : condition.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PresetPageGroup)) {
			return false;
		}
		PresetPageGroup other = (PresetPageGroup) obj;
		// Here null equals null, matching hashCode, which counts a null field as 0.
		return (groupName == null ? other.groupName == null : groupName.equals(other.groupName))
				&& (condition == null ? other.condition == null : condition.equals(other.condition));
	}
}
