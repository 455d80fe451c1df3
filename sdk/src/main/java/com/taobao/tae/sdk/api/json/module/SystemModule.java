/*
 * Describes one page module as a plain data holder that Jackson maps to JSON. The module's id,
 * thumbnail, selector, name, component id and script, stylesheet and markup addresses use keys
 * such as "pic-url" and "js-url". These JSON names are declared on the fields, while their getters
 * and setters are marked @JsonIgnore. htmlContent, applySite and applyUser are marked @JsonIgnore
 * on the field itself and have no JSON key. clone gives a field-by-field copy.
 */
package com.taobao.tae.sdk.api.json.module;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 代表一个模块.
 *
 * <br>含有该模块的属性:该模块ID,该模块的图片,该模块的javascript,该模块的css,该模块的dom,该模块的名字. <br>
 *
 */
public class SystemModule implements Cloneable {

	@JsonProperty("id")
	private String moduleID;

	@JsonProperty("pic-url")
	private String thumbnailURL;

	@JsonProperty("cssSelectorName")
	private String cssSelectorName;

	@JsonProperty("name")
	private String moduleName;

	@JsonProperty("js-url")
	private String javascriptURL;

	/**
	 * Being an int, this reads 0 until it is set, never null.
	 */
	@JsonProperty("componentId")
	private int componentID;

	@JsonProperty("css-url")
	private String cssURL;

	@JsonProperty("dom-url")
	private String domURL;
	@JsonIgnore
	private String htmlContent;
	@JsonIgnore
	private int applySite;
	@JsonIgnore
	private String applyUser;
	@JsonProperty("last-modified")
	private String lastModified;  //模块最近修改时间

	public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public int getApplySite() {
		return applySite;
	}

	public void setApplySite(int applySite) {
		this.applySite = applySite;
	}

	@JsonIgnore
	public String getLastModified() {
		return lastModified;
	}

	@JsonIgnore
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	@JsonIgnore
	public String getHtmlContent() {
		return htmlContent;
	}

	@JsonIgnore
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	@JsonIgnore
	public String getModuleID() {
		return moduleID;
	}

	@JsonIgnore
	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	@JsonIgnore
	public String getThumbnailURL() {
		return thumbnailURL;
	}

	@JsonIgnore
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	@JsonIgnore
	public String getCssSelectorName() {
		return cssSelectorName;
	}

	@JsonIgnore
	public void setCssSelectorName(String cssSelectorName) {
		this.cssSelectorName = cssSelectorName;
	}

	@JsonIgnore
	public String getModuleName() {
		return moduleName;
	}

	@JsonIgnore
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@JsonIgnore
	public String getJavascriptURL() {
		return javascriptURL;
	}

	@JsonIgnore
	public void setJavascriptURL(String javascriptURL) {
		this.javascriptURL = javascriptURL;
	}

	@JsonIgnore
	public int getComponentID() {
		return componentID;
	}

	@JsonIgnore
	public void setComponentID(int componentID) {
		this.componentID = componentID;
	}

	@JsonIgnore
	public String getCssURL() {
		return cssURL;
	}

	@JsonIgnore
	public void setCssURL(String cssURL) {
		this.cssURL = cssURL;
	}

	@JsonIgnore
	public String getDomURL() {
		return domURL;
	}

	@JsonIgnore
	public void setDomURL(String domURL) {
		this.domURL = domURL;
	}

	@Override
	public String toString() {
		// Leaves out htmlContent, applySite, applyUser and lastModified, so two modules that
		// differ only in those print the same.
		return "SystemModule [moduleID=" + moduleID + ", thumbnailURL="
				+ thumbnailURL + ", cssSelectorName=" + cssSelectorName
				+ ", moduleName=" + moduleName + ", javascriptURL="
				+ javascriptURL + ", componentID=" + componentID + ", cssURL="
				+ cssURL + ", domURL=" + domURL + "]";
	}

	@Override
	public SystemModule clone() {
		SystemModule clone = null;
		try {
			// Object.clone copies each field. Because every field is a String or an int, the copy
			// can be changed through its setters without touching the original. The class
			// implements Cloneable, so this call does not throw and the result is non-null.
			clone = (SystemModule) super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return clone;
	}
}
