/*
 * Wraps the pages element of a product rule for JAXB, which reads and writes the field directly
 * rather than going through the accessors. Copies take a clone of pages rather than sharing the
 * reference, and equality and hash depend on pages alone.
 */
package com.taobao.tae.design.rules.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The pageRule element of a product rule: the pages it allows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pages" })
public class PageRule implements Cloneable {

	@XmlElement(name = "pages", required = true)
	private Pages pages;

	public Pages getPages() {
		return pages;
	}

	public void setPages(Pages pages) {
		this.pages = pages;
	}

	@Override
	public PageRule clone() {
		try {
			PageRule copy = (PageRule) super.clone();
			// A null pages field stays null in the copy; otherwise the copy holds the result of
			// pages.clone().
			copy.pages = pages == null ? null : pages.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen here, because the class implements Cloneable; it is wrapped only
			// because super.clone() declares the checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int hashCode() {
		return pages == null ? 0 : pages.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PageRule)) {
			return false;
		}
		PageRule other = (PageRule) obj;
		return pages == null ? other.pages == null : pages.equals(other.pages);
	}

	@Override
	public String toString() {
		return "PageRule [pages=" + pages + "]";
	}
}
