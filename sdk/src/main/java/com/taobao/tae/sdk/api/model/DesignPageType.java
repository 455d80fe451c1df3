package com.taobao.tae.sdk.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Java class for a design page type, carrying a required "type" attribute.
 * 
 */
@XmlType(name = "", propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class DesignPageType {

	// The adapter collapses whitespace in the attribute. The value may be either a numeric page
	// type id or a PageType name.
	@XmlAttribute(name = "type", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	private String type;

	// Not written to or read from XML.
	@XmlTransient
	private String fileName;

	public DesignPageType() {
		super();
	}

	public DesignPageType(String type) {
		this.type = type;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * {@link PageType }
	 */
	public String getType() {
		// Always returns the numeric id as text: "5" stays "5" and "detail" becomes "2". A null or
		// unknown name makes PageType.fromValue throw IllegalArgumentException.
		if (StringUtils.isNumeric(type)) {
			return type;
		} else {
			PageType pageType = PageType.fromValue(type);
			return String.valueOf(pageType.getID());
		}
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * {@link PageType }
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
