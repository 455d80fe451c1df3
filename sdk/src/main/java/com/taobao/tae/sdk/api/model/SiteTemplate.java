package com.taobao.tae.sdk.api.model;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.enums.SaleType;
import com.taobao.tae.sdk.api.enums.TemplateType;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>站点模板定义。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "site")
public class SiteTemplate {
	
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String id;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlElement(required = true)
    protected Author author;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String thumbnail;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String language;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    /**
     * 见 {@link ApplySites}
     */
    @XmlElement(name = "apply-sites", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String applySites;
    @XmlElement(name = "apply-user")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String applyUser;
    /**
     * 装修模板是简洁模式还是高级模式(默认)
     */
    @XmlElement(name = "template-type")
    protected TemplateType templateType;
    /**
     * 是卖模板还是卖服务
     */
    @XmlElement(name = "sale-type")
    protected SaleType saleType;
    @XmlElement(name = "change-notes", required = true)
    protected String changeNotes;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected Global global;
    @XmlElement(required = true)
    protected Themes themes;

    // Optional element with no required flag, so it may be null after unmarshalling.
    // addPageTemplate() creates it when needed.
    protected Pages pages;

	@XmlElement(name = "responseVersion")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String responseVersion;
    
    // The @XmlTransient fields below are never read from or written to XML; they have to be set in
    // code after loading.
    @XmlTransient
	private File templateDirectory;
    
    @XmlTransient
	private String templateDirectoryAbsolutePath;
    
    @XmlTransient
	private String dirName;
    
    @XmlTransient
    private Date gmtModifyDate;
    
    /**
     *模板创建时间
     */
    @XmlTransient
    private Date gmtCreateDate;
    
    // Modules are keyed by module id and kept outside the XML. Adding a second module with the
    // same id replaces the first.
    @XmlTransient
    private Map<String,ModuleTemplate> moduleTemplateMaps=Maps.newHashMap();
    
    public File getTemplateDirectory() {
		return templateDirectory;
	}

	public void setTemplateDirectory(File templateDirectory) {
		this.templateDirectory = templateDirectory;
	}
	
	// A missing template-type reads as ADVANCED but is not stored, so marshalling still leaves the
	// element out.
	@Nonnull
	public TemplateType getTemplateType() {
		if(null == templateType){
			return TemplateType.ADVANCED;
		}
		return templateType;
	}

	public void setTemplateType(TemplateType templateType) {
		this.templateType = templateType;
	}
	
	// The module's id must be set before this call, because it becomes the map key. This also
	// gives the module its back-reference to this template.
	public SiteTemplate addModule(ModuleTemplate module){
		this.moduleTemplateMaps.put(module.getId(), module);
		module.setSiteTemplate(this);
		return this;
	}

	// A live view of the map values in HashMap order, so it is unordered. Removing from it removes
	// the module.
	public Collection<ModuleTemplate> getModules(){
		return this.moduleTemplateMaps.values();
	}
	
	public ModuleTemplate getModule(String moduleID){
		return this.moduleTemplateMaps.get(moduleID);
	}
    
	public SiteTemplate addPageTemplate(Page page){
		// pages 是可选节点, 可能尚未创建
		if(this.getPages() == null){
			this.setPages(new Pages());
		}
		this.getPages().getPage().add(page);
		return this;
	}
	
	// The match is exact and case-sensitive, and the first match wins; every page needs a non-null
	// file or this throws. The back-reference is set on the returned page because pages read from
	// XML do not carry it.
	public Page getPageTemplate(String pageFileName){
		Pages pages = this.getPages();
		if(pages == null){
			return null;
		}
		for(Page page:this.getPages().getPage()){
			if(page.getFile().equals(pageFileName)){
				page.setSiteTemplate(this);
				return page;
			}
		}
		return null;
	}

    /**
     * Gets the value of the id property.
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

	public String getDirName() {
		return dirName;
	}

	public SiteTemplate setDirName(String dirName) {
		this.dirName = dirName;
		return this;
	}

    /**
     * Gets the value of the author property.
     * @return possible object is {@link Author }
     */
    public Author getAuthor() {
        return author;
    }

    /**
     * Sets the value of the author property.
     * @param value allowed object is {@link Author }
     */
    public void setAuthor(Author value) {
        this.author = value;
    }

    /**
     * Gets the value of the thumbnail property.
     * @return possible object is {@link String }
     */
    public String getThumbnail() {
    	// A null thumbnail is replaced by "" and stored, so later marshalling writes an empty
    	// element.
    	if(thumbnail==null){
    		thumbnail="";
    	}
        return thumbnail;
    }

    /**
     * Sets the value of the thumbnail property.
     * @param value allowed object is {@link String }
     */
    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    /**
     * Gets the value of the language property.
     * @return possible object is {@link String }
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * @param value allowed object is {@link String }
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the version property.
     * @return possible object is {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * @param value allowed object is {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the applySites property.
     * @return possible object is {@link String }
     */
    public String getApplySites() {
    	// The stored value is passed through ApplySites.format again on read, because values
    	// unmarshalled from XML never go through the setter.
    	return ApplySites.format(this.applySites);
    }

    /**
     * Sets the value of the applySites property.
     * @param value allowed object is {@link String }
     */
    public void setApplySites(String value) {
    	this.applySites = ApplySites.format(value);
    }

    /**
     * Gets the value of the changeNotes property.
     * @return possible object is {@link String }
     */
    public Object getChangeNotes() {
        return changeNotes;
    }

    /**
     * Sets the value of the changeNotes property.
     * @param value allowed object is {@link String }
     */
    public void setChangeNotes(String value) {
        this.changeNotes = value;
    }

    /**
     * Gets the value of the description property.
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the global property.
     * @return possible object is {@link Global }
     */
    public Global getGlobal() {
        return global;
    }

    /**
     * Sets the value of the global property.
     * @param value allowed object is {@link Global }
     */
    public void setGlobal(Global value) {
        this.global = value;
    }

    /**
     * Gets the value of the themes property.
     * @return possible object is {@link Themes }
     */
    public Themes getThemes() {
        return themes;
    }

    /**
     * Sets the value of the themes property.
     * @param value allowed object is {@link Themes }
     */
    public void setThemes(Themes value) {
        this.themes = value;
    }

    /**
     * Gets the value of the pages property.
     * @return possible object is {@link Pages }
     */
    public Pages getPages() {
        return pages;
    }

    /**
     * Sets the value of the pages property.
     * @param value allowed object is {@link Pages }
     */
    public void setPages(Pages value) {
        this.pages = value;
    }

	public String getTemplateDirectoryAbsolutePath() {
		return templateDirectoryAbsolutePath;
	}

	public void setTemplateDirectoryAbsolutePath(
			String templateDirectoryAbsolutePath) {
		this.templateDirectoryAbsolutePath = templateDirectoryAbsolutePath;
	}
    
	// global is required in the schema; this throws NullPointerException if it was never set.
	public String getGlobalHeader(){
		return global.getHeader();
	}
	
	public String getGlobalFooter(){
		return global.getFooter();
	}

	public Date getGmtModifyDate() {
		return gmtModifyDate;
	}

	public SiteTemplate setGmtModifyDate(Date gmtModifyDate) {
		this.gmtModifyDate = gmtModifyDate;
		return this;
	}

	public Date getGmtCreateDate() {
		return gmtCreateDate;
	}

	public void setGmtCreateDate(Date gmtCreateDate) {
		this.gmtCreateDate = gmtCreateDate;
	}

	public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public String getResponseVersion() {
		return responseVersion;
	}

	public void setResponseVersion(String responseVersion) {
		this.responseVersion = responseVersion;
	}
	
	// Unlike getTemplateType(), this stores the COMMON_SELL default in the field, so a later
	// marshal writes sale-type even when the source omitted it.
	@Nonnull
	public SaleType getSaleType() {
		if(null == this.saleType){
			this.saleType = SaleType.COMMON_SELL;
		}
		return saleType;
	}

	public void setSaleType(SaleType saleType) {
		this.saleType = saleType;
	}
	
}
