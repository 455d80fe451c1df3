package com.taobao.tae.sdk.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly, with header written before footer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "header", "footer" })
@XmlRootElement(name = "global")
public class Global {

	// required = true marks both elements as mandatory in a schema generated from this class.
	@XmlElement(required = true)
	protected String header;
	@XmlElement(required = true)
	protected String footer;

	/**
	 * 获取header属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * 设置header属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHeader(String value) {
		this.header = value;
	}

	/**
	 * 获取footer属性的值。
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFooter() {
		return footer;
	}

	/**
	 * 设置footer属性的值。
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFooter(String value) {
		this.footer = value;
	}
}
