package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder sets the element order used when binding. toString below writes only part of these
 * elements, in the same order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maxAppend", "maxLayout", "maxModule", "renamable", "required", "position", "type", "permissions", "pageurl", "defaultLoad", "maxDesign" })
@XmlRootElement(name = "pageInfo")
public class PageInfo implements Cloneable, DesignRulesInfo {

	// unsignedInt only shapes the schema type. The setters accept any int, negatives included.
	@XmlSchemaType(name = "unsignedInt")
	protected int maxAppend;
	@XmlSchemaType(name = "unsignedInt")
	protected int maxLayout;
	@XmlSchemaType(name = "unsignedInt")
	protected int maxModule;
	protected boolean renamable;
	protected boolean required;
	@XmlSchemaType(name = "unsignedInt")
	protected int position;
	protected int type;
	protected Permissions permissions;
	// These elements are optional. When absent, the primitive fields keep their defaults: false
	// for defaultLoad and 0 for maxDesign.
	@XmlElement(name = "pageurl", required = false)
	protected String pageurl;
	@XmlElement(name = "defaultLoad", required = false)
	protected boolean defaultLoad;
	@XmlElement(name = "maxDesign", required = false)
	protected int maxDesign;
	

	/**
	 * Gets the value of the maxAppend property.
	 * 
	 */
	public int getMaxAppend() {
		return maxAppend;
	}

	/**
	 * Sets the value of the maxAppend property.
	 * 
	 */
	public void setMaxAppend(int value) {
		this.maxAppend = value;
	}

	/**
	 * Gets the value of the maxLayout property.
	 * 
	 */
	public int getMaxLayout() {
		return maxLayout;
	}

	/**
	 * Sets the value of the maxLayout property.
	 * 
	 */
	public void setMaxLayout(int value) {
		this.maxLayout = value;
	}

	/**
	 * Gets the value of the maxModule property.
	 * 
	 */
	public int getMaxModule() {
		return maxModule;
	}

	/**
	 * Sets the value of the maxModule property.
	 * 
	 */
	public void setMaxModule(int value) {
		this.maxModule = value;
	}

	/**
	 * Gets the value of the renamable property.
	 * 
	 */
	public boolean isRenamable() {
		return renamable;
	}

	/**
	 * Sets the value of the renamable property.
	 * 
	 */
	public void setRenamable(boolean value) {
		this.renamable = value;
	}

	/**
	 * Gets the value of the required property.
	 * 
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Sets the value of the required property.
	 * 
	 */
	public void setRequired(boolean value) {
		this.required = value;
	}

	/**
	 * Gets the value of the position property.
	 * 
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the value of the position property.
	 * 
	 */
	public void setPosition(int value) {
		this.position = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(int value) {
		this.type = value;
	}

	/**
	 * Gets the value of the permissions property.
	 * 
	 * @return possible object is {@link Permissions }
	 * 
	 */
	public Permissions getPermissions() {
		return permissions;
	}

	/**
	 * Sets the value of the permissions property.
	 * 
	 * @param value
	 *            allowed object is {@link Permissions }
	 * 
	 */
	public void setPermissions(Permissions value) {
		this.permissions = value;
	}

	/**
	 * @return the pageurl
	 */
	public String getPageurl() {
		return pageurl;
	}

	/**
	 * @param pageurl
	 *            the pageurl to set
	 */
	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}

	/**
	 * @return the defaultLoad
	 */
	public boolean isDefaultLoad() {
		return defaultLoad;
	}

	/**
	 * @param defaultLoad
	 *            the defaultLoad to set
	 */
	public void setDefaultLoad(boolean defaultLoad) {
		this.defaultLoad = defaultLoad;
	}
	
	/**
	 * @return the maxDesign
	 */
	public int getMaxDesign() {
		return maxDesign;
	}

	/**
	 * @param maxDesign
	 *            the maxDesign to set
	 */
	public void setMaxDesign(int maxDesign) {
		this.maxDesign = maxDesign;
	}

	// permissions is cloned so that changes to the copy's permissions do not reach this instance.
	// The other fields are primitives or an immutable String, so the shallow copy covers them.
	// CloneNotSupportedException is rethrown unchecked.
	public PageInfo clone() {
		PageInfo clone = null;
		try {
			clone = (PageInfo) super.clone();
			if (this.permissions != null) {
				clone.permissions = this.permissions.clone();
			}
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		return clone;
	}

	// These package-private helpers build the XML fragments that toString joins. Each one emits a
	// single element with the current value.
	String toMaxAppend() {
		return "<maxAppend>" + this.getMaxAppend() + "</maxAppend>";
	}

	String toMaxLayout() {
		return "<maxLayout>" + this.getMaxLayout() + "</maxLayout>";
	}

	String toMaxModule() {
		return "<maxModule>" + this.getMaxModule() + "</maxModule>";
	}

	String toRenamable() {
		return "<renamable>" + this.isRenamable() + "</renamable>";
	}

	String toRequired() {
		return "<required>" + this.isRequired() + "</required>";
	}

	String toPosition() {
		return "<position>" + this.getPosition() + "</position>";
	}

	String toType() {
		return "<type>" + this.getType() + "</type>";
	}

	// Hashes exactly the fields that equals compares, so pageurl, defaultLoad and maxDesign affect
	// neither method. 1231 and 1237 match Boolean.hashCode for true and false.
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + maxAppend;
		result = prime * result + maxLayout;
		result = prime * result + maxModule;
		result = prime * result + ((permissions == null) ? 0 : permissions.hashCode());
		result = prime * result + position;
		result = prime * result + (renamable ? 1231 : 1237);
		result = prime * result + (required ? 1231 : 1237);
		result = prime * result + type;
		return result;
	}

	// Requires an exact class match, so a subclass instance never equals a PageInfo. Two pages
	// that differ only in pageurl, defaultLoad or maxDesign compare equal.
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PageInfo other = (PageInfo) obj;
		if (maxAppend != other.maxAppend) {
			return false;
		}
		if (maxLayout != other.maxLayout) {
			return false;
		}
		if (maxModule != other.maxModule) {
			return false;
		}
		if (permissions == null) {
			if (other.permissions != null) {
				return false;
			}
		} else if (!permissions.equals(other.permissions)) {
			return false;
		}
		if (position != other.position) {
			return false;
		}
		if (renamable != other.renamable) {
			return false;
		}
		if (required != other.required) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	// Writes every element except pageurl, defaultLoad and maxDesign. When permissions is null
	// nothing is written for it, and an empty Permissions also writes nothing.
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<pageInfo>").append(this.toMaxAppend()).append(this.toMaxLayout()).append(this.toMaxModule()).append(this.toRenamable()).append(this.toRequired()).append(this.toPosition())
				.append(this.toType());
		if (this.permissions != null) {
			sb.append(this.permissions.toString());
		}
		sb.append("</pageInfo>");
		return sb.toString();
	}
}
