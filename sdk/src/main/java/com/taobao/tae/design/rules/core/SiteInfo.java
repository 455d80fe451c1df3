/*
 * JAXB-mapped value object for a siteInfo XML element, read and written through field access in
 * the order set by propOrder. It holds per-site display switches, page limits, script code, and
 * nested rule objects such as permissions, page groups and preset pages. Equality, hashing and
 * toString cover only the scalar fields, while clone shares every nested object with the copy.
 */
package com.taobao.tae.design.rules.core;

import com.taobao.util.TBStringUtil;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 站点信息规则，对应xml中的siteInfo元素
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "maxPageNum", "homePageId", "background", "cms", "css", "footer", "headerModule", "logo", "showside", "mulitLayout", "scriptcode", "permissions", "defaultTemplateId",
		"systemTemplateIds", "pageGroups", "presetPages", "presetPageGroups", "localModulePrefix", "systemModulePrefix", "tbmlFilterConfig" })
@XmlRootElement(name = "siteInfo")
public class SiteInfo implements Cloneable, DesignRulesInfo {

	// Declared unsignedInt in the schema but held as a Java int, so values above Integer.MAX_VALUE
	// cannot be represented.
	@XmlSchemaType(name = "unsignedInt")
	@XmlElement(name = "maxPageNum", required = true)
	protected int maxPageNum;

	// Having no @XmlElement name, it maps through field access to an element named homePageId, as
	// do the flags below.
	@XmlSchemaType(name = "unsignedInt")
	protected int homePageId;

	// Each flag keeps its default of false when its element is absent from the XML.
	protected boolean background;

	protected boolean cms;

	protected boolean css;

	protected boolean footer;

	protected boolean headerModule;

	protected boolean logo;

	protected boolean showside;

	protected boolean mulitLayout;

	// When null, toString writes the text null inside the CDATA section.
	@XmlElement(required = true)
	protected String scriptcode;

	@XmlElement(name = "permissions")
	protected Permissions permissions;

	@XmlElement(name = "defaultTemplateId", required = false)
	private Long defaultTemplateId; // 默认的页面模板Id

	// Read from a wrapper holding repeated children:
	// <systemTemplateIds><systemTemplateId>3</systemTemplateId><systemTemplateId>7</systemTemplateId></systemTemplateIds>
	// gives [3, 7].
	@XmlElementWrapper(name = "systemTemplateIds", required = false)
	@XmlElement(name = "systemTemplateId", required = false)
	private List<Integer> systemTemplateIds; // 装修时可用的页面模板权限范围

	@XmlElement(name = "pageGroups", required = false)
	private PageGroups pageGroups; // 装修时可用的模块集合范围

	// Uses the same wrapper layout: a presetPages element containing presetPage children, as
	// presetPageGroups below does with presetPageGroup.
	@XmlElementWrapper(name = "presetPages", required = false)
	@XmlElement(name = "presetPage", required = false)
	private List<PresetPage> presetPages; // 自动创建的页面信息

	@XmlElementWrapper(name = "presetPageGroups", required = false)
	@XmlElement(name = "presetPageGroup", required = false)
	private List<PresetPageGroup> presetPageGroups; // 自动创建的页面分组信息

	@XmlElement(name = "localModulePrefix", required = false)
	private String localModulePrefix; // 自己的模块前缀，如SRM

	@XmlElement(name = "systemModulePrefix", required = false)
	private String systemModulePrefix; // 系统模块前缀，如SRM_SYS

	@XmlElement(name = "tbmlFilterConfig", required = false)
	protected TBMLFilterConfig tbmlFilterConfig; // 筛选TBML模块的配置

	public int getMaxPageNum() {
		return maxPageNum;
	}

	public void setMaxPageNum(int value) {
		this.maxPageNum = value;
	}

	public int getHomePageId() {
		return homePageId;
	}

	public void setHomePageId(int value) {
		this.homePageId = value;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean value) {
		this.background = value;
	}

	public boolean isCms() {
		return cms;
	}

	public void setCms(boolean value) {
		this.cms = value;
	}

	public boolean isCss() {
		return css;
	}

	public void setCss(boolean value) {
		this.css = value;
	}

	public boolean isFooter() {
		return footer;
	}

	public void setFooter(boolean value) {
		this.footer = value;
	}

	public boolean isHeaderModule() {
		return headerModule;
	}

	public void setHeaderModule(boolean value) {
		this.headerModule = value;
	}

	public boolean isLogo() {
		return logo;
	}

	public void setLogo(boolean value) {
		this.logo = value;
	}

	public boolean isShowside() {
		return showside;
	}

	public void setShowside(boolean value) {
		this.showside = value;
	}

	public boolean isMulitLayout() {
		return mulitLayout;
	}

	public void setMulitLayout(boolean value) {
		this.mulitLayout = value;
	}

	public String getScriptcode() {
		return scriptcode;
	}

	public void setScriptcode(String value) {
		this.scriptcode = value;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public void setPermissions(Permissions permissions) {
		this.permissions = permissions;
	}

	public Long getDefaultTemplateId() {
		return defaultTemplateId;
	}

	public void setDefaultTemplateId(Long defaultTemplateId) {
		this.defaultTemplateId = defaultTemplateId;
	}

	public List<Integer> getSystemTemplateIds() {
		return systemTemplateIds;
	}

	public void setSystemTemplateIds(List<Integer> systemTemplateIds) {
		this.systemTemplateIds = systemTemplateIds;
	}

	public PageGroups getPageGroups() {
		return pageGroups;
	}

	public void setPageGroups(PageGroups pageGroups) {
		this.pageGroups = pageGroups;
	}

	public List<PresetPage> getPresetPages() {
		return presetPages;
	}

	public void setPresetPages(List<PresetPage> presetPages) {
		this.presetPages = presetPages;
	}

	public List<PresetPageGroup> getPresetPageGroups() {
		return presetPageGroups;
	}

	public void setPresetPageGroups(List<PresetPageGroup> presetPageGroups) {
		this.presetPageGroups = presetPageGroups;
	}

	public String getLocalModulePrefix() {
		return localModulePrefix;
	}

	public void setLocalModulePrefix(String localModulePrefix) {
		this.localModulePrefix = localModulePrefix;
	}

	public String getSystemModulePrefix() {
		return systemModulePrefix;
	}

	public void setSystemModulePrefix(String systemModulePrefix) {
		this.systemModulePrefix = systemModulePrefix;
	}

	public TBMLFilterConfig getTbmlFilterConfig() {
		return tbmlFilterConfig;
	}

	public void setTbmlFilterConfig(TBMLFilterConfig tbmlFilterConfig) {
		this.tbmlFilterConfig = tbmlFilterConfig;
	}

	// super.clone copies field values, so the copy shares the lists, Permissions, PageGroups and
	// TBMLFilterConfig with the original, and a change to a nested list through either object
	// shows in both. CloneNotSupportedException cannot arise because the class is Cloneable; it is
	// wrapped unchecked only to fit the method signature.
	@Override
	public SiteInfo clone() {
		SiteInfo clone = null;
		try {
			clone = (SiteInfo) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme over the same fields that equals compares, with 1231
		// for true and 1237 for false. Example: starting from 1, background=true gives 31*1+1231 =
		// 1262, then cms=false gives 31*1262+1237 = 40359; int overflow on later steps simply
		// wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + (background ? 1231 : 1237);
		result = prime * result + (cms ? 1231 : 1237);
		result = prime * result + (css ? 1231 : 1237);
		result = prime * result + (footer ? 1231 : 1237);
		result = prime * result + (headerModule ? 1231 : 1237);
		result = prime * result + homePageId;
		result = prime * result + (logo ? 1231 : 1237);
		result = prime * result + maxPageNum;
		result = prime * result + (mulitLayout ? 1231 : 1237);
		result = prime * result + ((scriptcode == null) ? 0 : scriptcode.hashCode());
		result = prime * result + (showside ? 1231 : 1237);
		result = prime * result + ((localModulePrefix == null) ? 0 : localModulePrefix.hashCode());
		result = prime * result + ((systemModulePrefix == null) ? 0 : systemModulePrefix.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The getClass check means a subclass instance never equals a SiteInfo. Permissions,
		// template ids, page groups, preset pages and the filter config are not compared, so
		// objects that differ only there are equal and hash alike.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SiteInfo other = (SiteInfo) obj;
		if (background != other.background)
			return false;
		if (cms != other.cms)
			return false;
		if (css != other.css)
			return false;
		if (footer != other.footer)
			return false;
		if (headerModule != other.headerModule)
			return false;
		if (homePageId != other.homePageId)
			return false;
		if (logo != other.logo)
			return false;
		if (maxPageNum != other.maxPageNum)
			return false;
		if (mulitLayout != other.mulitLayout)
			return false;
		if (scriptcode == null) {
			if (other.scriptcode != null)
				return false;
		} else if (!scriptcode.equals(other.scriptcode))
			return false;
		if (showside != other.showside)
			return false;
		// Unlike scriptcode above, the two prefixes are compared through a helper rather than an
		// explicit null branch.
		if (!TBStringUtil.equals(localModulePrefix, other.localModulePrefix)) {
			return false;
		}
		if (!TBStringUtil.equals(systemModulePrefix, other.systemModulePrefix)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds the XML by hand instead of through JAXB and stops after scriptcode, so the nested
		// and optional fields never appear. Example: maxPageNum 5, homePageId 2 and all flags
		// false begin with
		// <siteInfo><maxPageNum>5</maxPageNum><homePageId>2</homePageId><background>false</background>.
		final StringBuilder sb = new StringBuilder("<siteInfo>").append("<maxPageNum>").append(getMaxPageNum()).append("</maxPageNum>").append("<homePageId>").append(getHomePageId())
				.append("</homePageId>").append("<background>").append(isBackground()).append("</background>").append("<cms>").append(isCms()).append("</cms>").append("<css>").append(isCss())
				.append("</css>").append("<footer>").append(isFooter()).append("</footer>").append("<headerModule>").append(isHeaderModule()).append("</headerModule>").append("<logo>")
				.append(isLogo()).append("</logo>").append("<showside>").append(isShowside()).append("</showside>").append("<mulitLayout>").append(isMulitLayout()).append("</mulitLayout>")
				.append("<scriptcode>").append("<![CDATA[").append(getScriptcode()).append("]]>").append("</scriptcode>");
		sb.append("</siteInfo>");

		return sb.toString();
	}
}
