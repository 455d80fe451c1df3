/*
 * Persistent record of a system module, mapped to the SDK_DC_MODULES table with read-write
 * second-level caching. It holds the name, template content, CSS and script URLs, CSS selector and
 * owning site. Mapping annotations sit on the getters, so persistence goes through the accessor
 * pairs. It can also parse its CSS URL column into per-theme URLs on demand, and turn itself into
 * a Module prototype.
 */
package com.taobao.tae.sdk.model;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.engine.EngineLanguage;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity(name = "SystemModuleDO")
@Table(name = "SDK_DC_MODULES")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class SystemModuleDO {
	public static final String DEFAULT_VERSION = "1.0.0";
	
	private Integer id;
	private String name;
	private String shortName;
	/**
	 * New instances start at DEFAULT_VERSION until setVersion overrides it.
	 */
	private String version = DEFAULT_VERSION;
	private String templateContent;
	private String thumbnailUrl;
	/**
	 * Stored as a plain string that defaults to the PHP constant's name; the sync code writes a
	 * comma-separated pair here instead.
	 */
	private String templateType = EngineLanguage.PHP.toString();
	private Integer siteID;
	private String cssURL;
	private String scriptURL;
	private String cssSelector;
	
	/**
	 * Per-instance map from theme name to CSS URL, filled lazily by getCssURL(String) and kept out
	 * of persistence.
	 */
	@Transient
	private Map<String, String> themeCssURLsMap = Maps.newLinkedHashMap();
	
	/**
	 * Parses the CSS URL column only while the map is still empty: it splits on spaces into
	 * entries, then splits each entry on '=' into a theme and a URL. For example "red=a.css
	 * blue=b.css" yields red→a.css and blue→b.css, so getCssURL("blue") returns b.css. A repeated
	 * theme keeps its last URL.
	 */
	public @Nonnull String getCssURL(String theme) {
		if (themeCssURLsMap.isEmpty()) {
			String[] themeAndCssURLs = StringUtils.split(StringUtils.defaultString(getCssURL()), " ");
			for (String themeAndCssURL : themeAndCssURLs) {
				String[] themeAndCssURLArray = StringUtils.split(themeAndCssURL, "=");
				String themeName = themeAndCssURLArray[0].trim();
				String cssURL = themeAndCssURLArray[1].trim();
				themeCssURLsMap.put(themeName, cssURL);
			}
		}
		
		String cssURL = themeCssURLsMap.get(theme);
		// An unknown theme falls back to the URL stored under the fixed fallback theme key.
		if (cssURL == null) {
			cssURL = themeCssURLsMap.get("默认");
		}
		return cssURL;
	}
	
	@Column(name = "CSS_URL")
	public String getCssURL() {
		return cssURL;
	}
	public void setCssURL(String cssURL) {
		this.cssURL = cssURL;
	}
	
	@Column(name = "SCRIPT_URL")
	public String getScriptURL() {
		return scriptURL;
	}
	public void setScriptURL(String scriptURL) {
		this.scriptURL = scriptURL;
	}
	
	@Column(name = "CSS_SELECTOR")
	public String getCssSelector() {
		return cssSelector;
	}
	public void setCssSelector(String cssSelector) {
		this.cssSelector = cssSelector;
	}
	
	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}

	@Id
	public Integer getId() {
		return id;
	}
	@Column(name = "NAME")
	public String getName() {
		return name;
	}
	
	@Column(name = "SHORT_NAME")
	public String getShortName() {
		return shortName;
	}
	
	@Column(name = "VERSION")
	public String getVersion() {
		return version;
	}
	
	/**
	 * Loaded lazily as a large object, so reading a module row need not pull in the template body.
	 */
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "TEMPLATE_CONTENT")
	@Lob
	public String getTemplateContent() {
		return templateContent;
	}
	
	@Column(name = "THUMBNAIL_URL")
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	@Column(name = "TEMPLATE_TYPE")
	public String getTemplateType() {
		return templateType;
	}
	
	@Column(name = "SITE_ID")
	public Integer getSiteID() {
		return siteID;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public void setSiteID(Integer siteID) {
		this.siteID = siteID;
	}
	
	/**
	 * The CSS selector becomes the module ID and this row's id becomes the prototype ID. The name
	 * serves as both name and description, and layout column and order are fixed at -1.
	 */
	public Module createSystemPrototypeModule() {
		Integer systemModulePrototypeID = getId();
		String moduleName = getName();
		String thumbnail = getThumbnailUrl();
		
		Module module = new Module();
		module.setModuleID(getCssSelector());
		module.setSystemModule(true);
		module.setName(moduleName);
		module.setThumbnail(thumbnail);
		module.setLayoutColumnID(-1);
		module.setPrototypeID(systemModulePrototypeID);
		module.setDescription(moduleName);
		module.setModuleOrder(-1);
		return module;
	}
}
