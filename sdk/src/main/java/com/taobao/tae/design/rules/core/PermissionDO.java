/*
 * Binds a permission element through JAXB field access: the id is a required attribute and the
 * script is an optional scriptcode child. Copies are field-by-field, and equality and hash take
 * both fields, with null equal to null.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A permission of the design rules: its id and the Groovy script that checks it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "scriptCode" })
@XmlRootElement(name = "permission")
public class PermissionDO implements Cloneable {

	@XmlAttribute(name = "id", required = true)
	private String id;

	@XmlElement(name = "scriptcode", required = false)
	private String scriptCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScriptCode() {
		return scriptCode;
	}

	public void setScriptCode(String scriptCode) {
		this.scriptCode = scriptCode;
	}

	@Override
	public PermissionDO clone() {
		try {
			// Both fields are Strings, and Strings cannot change, so sharing them between the copy
			// and the original is enough.
			return (PermissionDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int hashCode() {
		// When both fields are null the hash is 0, and two equal objects always hash the same
		// because the same two fields are used.
		return 31 * (id == null ? 0 : id.hashCode()) + (scriptCode == null ? 0 : scriptCode.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		// This is an instanceof test, so an instance of a subclass can compare equal to a
		// PermissionDO.
		if (!(obj instanceof PermissionDO)) {
			return false;
		}
		PermissionDO other = (PermissionDO) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (scriptCode == null ? other.scriptCode == null : scriptCode.equals(other.scriptCode));
	}

	@Override
	public String toString() {
		return "PermissionDO [id=" + id + ", scriptCode=" + scriptCode + "]";
	}
}
