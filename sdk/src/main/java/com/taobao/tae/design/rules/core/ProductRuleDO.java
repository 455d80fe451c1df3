/*
 * Holds one product's design rules as the JAXB root element "rule": product id and name
 * attributes, plus site settings, the page rule, and header and footer rules as child elements.
 * Most accessors delegate to siteInfo, and the site setters near the end write siteInfo's fields
 * directly, so siteInfo must be populated (normally by unmarshalling) before any of them is
 * called. getModuleRulesMap merges modules from the header, footer and every page into one map.
 * clone copies each nested rule object through its own clone, which lets RuleContainer hand out
 * copies that cannot alter its cache. equals and hashCode cover six fields and leave out
 * description and publish time.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * 产品规则
 */
@SuppressWarnings("restriction")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"siteInfo", "pageRule", "headerRuleDO",
		"footerRuleDO" })
@XmlRootElement(name = "rule")
public class ProductRuleDO implements  Cloneable, DesignRulesInfo {

	// Required XML attribute; RuleContainer.addProductRule uses this value as the key in its
	// product rule cache.
	@XmlAttribute(name="productId", required = true)
	private String productId;
	@XmlAttribute(name="name", required = true)
	private String productName;

	@XmlElement(required = true)
	protected SiteInfo siteInfo;
	@XmlElement(required = true)
	protected PageRule pageRule;
	@XmlElement(name = "headRule", required = true)
	private HeaderRuleDO headerRuleDO;
	@XmlElement(name = "footRule", required = true)
	private FooterRuleDO footerRuleDO;
	@XmlAttribute(name="desc", required=false)
	private String description;
	// Boxed, so the field can be null when unset; -1 marks "no publish time", and
	// getPublishTimeMills turns a null back into -1.
	@XmlAttribute(name="publishTimeMills", required=false)
	private Long publishTimeMills = -1L;

	public SiteInfo getSiteInfo() {
		return siteInfo;
	}

	public void setSiteInfo(SiteInfo value) {
		this.siteInfo = value;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}


	/**
	 * @param productId the productId to set
	 */
	protected void setProductId(String productId) {
		this.productId = productId;
	}


	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}


	/**
	 * @param productName the productName to set
	 */
	protected void setProductName(String productName) {
		this.productName = productName;
	}


	// Walks pageRule, then its pages, then their list, so pageRule and its pages element must be
	// set or this throws NullPointerException.
	public List<PageRuleDO> getPageRules() {
		return this.pageRule.getPages().getPagesList();
	}

	/**
	 * @return the headerRuleDO
	 */
	public HeaderRuleDO getHeaderRuleDO() {
		return headerRuleDO;
	}

	/**
	 * @param headerRuleDO the headerRuleDO to set
	 */
	protected void setHeaderRuleDO(HeaderRuleDO headerRuleDO) {
		this.headerRuleDO = headerRuleDO;
	}

	/**
	 * @return the footerRuleDO
	 */
	protected FooterRuleDO getFooterRuleDO() {
		return footerRuleDO;
	}

	/**
	 * @param footerRuleDO the footerRuleDO to set
	 */
	protected void setFooterRuleDO(FooterRuleDO footerRuleDO) {
		this.footerRuleDO = footerRuleDO;
	}

	// Like every siteInfo-backed getter below, this reads from siteInfo and needs it to be
	// non-null.
	public int getMaxPageNum() {
		return this.siteInfo.getMaxPageNum();
	}

	public int getHomePagePrototypeId() {
		return this.siteInfo.getHomePageId();
	}

	@Deprecated
	protected List<PageTypeRuleDO> getPageTypeRules(){
		return Collections.emptyList();
	}

	// Since getPageTypeRules returns an empty list here, this returns the immutable empty map
	// unless a subclass overrides getPageTypeRules; a subclass list is keyed by rule id in list
	// order.
	@Deprecated
	public Map<Integer, PageTypeRuleDO> getPageTypeRulesMap() {
		Map<Integer, PageTypeRuleDO> pageTypeRulesMap = Collections.emptyMap();
		if(!this.getPageTypeRules().isEmpty()) {
			pageTypeRulesMap = new LinkedHashMap<Integer, PageTypeRuleDO>();
			for (PageTypeRuleDO pageTypeRule : this.getPageTypeRules()) {
				Integer id = pageTypeRule.getId();
				pageTypeRulesMap.put(id, pageTypeRule);
			}
		}
		return pageTypeRulesMap;
	}

	public Map<Integer, PageRuleDO> getPageRulesMap(){
		// LinkedHashMap keeps the page list order; pages are keyed by type, so if two pages both
		// have type 1, only the later one remains.
		Map<Integer, PageRuleDO> map = new LinkedHashMap<Integer, PageRuleDO>();
		for (PageRuleDO pageRuleDO : this.getPageRules()) {
			map.put(pageRuleDO.getType(), pageRuleDO);
		}
		return map;
	}


	/**
	 * 得到该产品所有模块规则（含头部和底部的）
	 */
	@Nonnull
	public Map<Integer, ModuleRuleDO> getModuleRulesMap() {
		// The order of the merges matters: header modules go in first, then footer, then each page
		// in list order. A later entry with the same module id overwrites an earlier one, so a
		// page module replaces a header module with the same id. The result is wrapped
		// unmodifiable.
		Map<Integer, ModuleRuleDO> moduleRulesMap = Maps.newHashMap();
		HeaderRuleDO headerRule = getHeaderRuleDO();
		FooterRuleDO footerRule = getFooterRuleDO();
		moduleRulesMap.putAll(headerRule.getModuleRuleMap());//添加头部模块
		moduleRulesMap.putAll(footerRule.getModuleRuleMap());//添加尾部模块

		for (PageRuleDO pageRuleDO : this.getPageRules()) {
			moduleRulesMap.putAll(pageRuleDO.getModuleRulesMap());
		}
		return Collections.unmodifiableMap(moduleRulesMap);
	}

	public boolean getCustomBackground() {
		return this.siteInfo.isBackground();
	}

	public boolean getCustomCss() {
		return this.siteInfo.isCss();
	}

	public boolean getLogoSetting() {
		return this.siteInfo.isLogo();
	}

	public boolean getShowside() {
		return this.siteInfo.isShowside();
	}

	public boolean getCms() {
		return this.siteInfo.isCms();
	}

	// For example, "a,b" gives ["a","b"]; a blank or null prefix gives an empty array. Parts are
	// not trimmed, so "a, b" gives "a" and " b".
	public String[] getSysteModulePrefixs(){
		if(StringUtils.isNotBlank(this.siteInfo.getSystemModulePrefix()))
			return this.siteInfo.getSystemModulePrefix().split(",");
		else
			return new String[0];
	}

	public String getLocalModulePrefix(){
		return this.siteInfo.getLocalModulePrefix();
	}

	public String getScriptCode() {
		// Reads the SiteInfo field directly rather than through a getter, as getMultiLayout does
		// too.
		return this.siteInfo.scriptcode;
	}

	@Deprecated
	protected Map<Integer, PermissionDO> getPermissions() {
		return Collections.emptyMap();
	}

	public boolean getMultiLayout() {
		return this.siteInfo.mulitLayout;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @param description the description to set
	 */
	protected void setDescription(String description) {
		this.description = description;
	}


	/**
	 * 产品简要信息
	 * @return 简要信息
	 */
	public String simpleProductInfo() {
		// Parts are appended without separators, giving e.g. "产品名称：XX产品ID：7页面规则个数：3".
		StringBuilder sb = new StringBuilder();
		sb.append("产品名称：");
		sb.append(getProductName());
		sb.append("产品ID：");
		sb.append(getProductId());
		sb.append("页面规则个数：");
		sb.append(getPageRules().size());

		return sb.toString();
	}


	/**
	 * 将内存中的产品规则打印为字符串
	 */
	public String toString() {
		// Builds an XML-like string by plain concatenation, without escaping attribute values.
		// Null header or footer rules are rendered as nothing, but siteInfo and pageRule must be
		// non-null.
		StringBuilder sb = new StringBuilder("<rule ");
		sb.append("name=").append("\"").append(this.getProductName()).append("\" ");
		sb.append("productId=").append("\"").append(this.getProductId()).append("\" ");
		sb.append("desc=").append("\"").append(this.getDescription()).append("\" ");
		sb.append("publishTime=").append("\"").append(this.getPublishTimeMills()).append("\">");
		sb.append(toSiteInfo());
		sb.append(toPageRule());
		sb.append(toHeadRule());
		sb.append(toFootRule());
		sb.append("</rule>");

		return sb.toString();
	}



	private String toSiteInfo() {
		return this.siteInfo.toString();
	}


	private String toFootRule() {
		FooterRuleDO footerRule = getFooterRuleDO();
		if (footerRule == null) {
			return "";
		}
		return footerRule.toString();
	}

	private String toHeadRule() {
		HeaderRuleDO headerRule = getHeaderRuleDO();
		if (headerRule == null) {
			return "";
		}
		return headerRule.toString();
	}


	private String toPageRule() {
		return this.pageRule.toString();
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the same six fields that equals compares, so equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((footerRuleDO == null) ? 0 : footerRuleDO.hashCode());
		result = prime * result + ((headerRuleDO == null) ? 0 : headerRuleDO.hashCode());
		result = prime * result + ((pageRule == null) ? 0 : pageRule.hashCode());
		// Unlike the other fields, productId is hashed without a null check.
		result = prime * result + productId.hashCode();
		result = prime * result + ((productName == null) ? 0 : productName.hashCode());
		result = prime * result + ((siteInfo == null) ? 0 : siteInfo.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two rules that differ only in description or publish time count as equal.
		// RuleContainer.addProductRule relies on this to decide whether to replace a cached rule.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductRuleDO other = (ProductRuleDO) obj;
		if (footerRuleDO == null) {
			if (other.footerRuleDO != null)
				return false;
		} else if (!footerRuleDO.equals(other.footerRuleDO))
			return false;
		if (headerRuleDO == null) {
			if (other.headerRuleDO != null)
				return false;
		} else if (!headerRuleDO.equals(other.headerRuleDO))
			return false;
		if (pageRule == null) {
			if (other.pageRule != null)
				return false;
		} else if (!pageRule.equals(other.pageRule))
			return false;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		if (productName == null) {
			if (other.productName != null)
				return false;
		} else if (!productName.equals(other.productName))
			return false;
		if (siteInfo == null) {
			if (other.siteInfo != null)
				return false;
		} else if (!siteInfo.equals(other.siteInfo))
			return false;
		return true;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ProductRuleDO clone() {
		// Nested rule objects are cloned, while strings and the Long are immutable and shared. All
		// four nested objects must be non-null, because each is dereferenced for its clone.
		ProductRuleDO copy = new ProductRuleDO();
		copy.siteInfo = this.siteInfo.clone();
		copy.description = this.description;
		copy.pageRule = this.pageRule.clone();
		copy.footerRuleDO = this.footerRuleDO.clone();
		copy.headerRuleDO = this.headerRuleDO.clone();
		copy.productId = this.productId;
		copy.productName = this.productName;
		copy.publishTimeMills = this.publishTimeMills;
		return copy;
	}

	// This and the following site setters assign SiteInfo fields directly, so siteInfo must
	// already exist.
	protected void setMaxPageNum(int maxPageNum) {
		this.siteInfo.maxPageNum = maxPageNum;
	}

	protected void setCustomBackground(boolean background) {
		this.siteInfo.background = background;
	}

	public void setHomePagePrototypeId(int homePagePrototypeId) {
		this.siteInfo.homePageId = homePagePrototypeId;
	}

	protected void setCustomCss(boolean customCss) {
		this.siteInfo.css = customCss;
	}

	protected void setCms(boolean cms) {
		this.siteInfo.cms = cms;
	}

	protected void setLogoSetting(boolean logo) {
		this.siteInfo.logo = logo;
	}

	protected void setShowside(boolean showside) {
		this.siteInfo.showside =showside;
	}

	protected void setScriptCode(String scriptCode) {
		this.siteInfo.scriptcode = scriptCode;
	}

	protected void setMultiLayout(boolean mulitLayout){
		this.siteInfo.mulitLayout = mulitLayout;
	}

	// Turns a null field back into -1 before returning, so the auto-unboxing in the return
	// statement cannot throw.
	public long getPublishTimeMills() {
		if (publishTimeMills == null) {
			publishTimeMills = -1L;
		}
		return publishTimeMills;
	}
	public void setPublishTimeMills(long publishTimeMills) {
		this.publishTimeMills = publishTimeMills;
	}

}
