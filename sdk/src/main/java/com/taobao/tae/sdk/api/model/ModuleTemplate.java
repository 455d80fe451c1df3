/*
 * ModuleTemplate binds module.xml with JAXB. Its elements map straight onto fields in any order,
 * and most string elements are whitespace-collapsed by CollapsedStringAdapter. The @XmlTransient
 * fields (source content, module directory path, descriptor file, owning SiteTemplate and module
 * type value) are not read from XML, so they stay null or 0 until code sets them. Derived answers
 * come from these fields: the parameter list from Parameters, the modules folder from the
 * directory path, and the system-module test from the id through ModuleUtil.
 */
package com.taobao.tae.sdk.api.model;

import com.taobao.tae.sdk.api.util.ModuleUtil;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.Collections;
import java.util.List;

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
 * module.xml: a module of a site template. The @XmlTransient fields are set in code after loading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "module")
public class ModuleTemplate {

    // Required is a schema hint. Unmarshalling without a schema does not reject a file that lacks
    // id, name, file or supportedWidth, so these can still be null.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String id;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // description has no adapter, so its whitespace is kept as written.
    protected String description;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String file;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String supportedWidth;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String thumbnail;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    // requiredCache is a Boolean rather than a boolean, so an absent element stays null;
    // isRequiredCache reads null as true.
    @XmlElement(defaultValue = "true")
    protected Boolean requiredCache;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String includedApp;
    protected Themes themes;
    protected Parameters parameters;

    // content is filled by code after unmarshalling, not from module.xml.
    @XmlTransient
    private String content;
    @XmlTransient
    private String moduleDirectoryAbsolutePath;
    @XmlTransient
    private File moduleDescriptor;
    // This back-link to the owning template is transient, so JAXB neither reads nor writes it.
    @XmlTransient
    private SiteTemplate siteTemplate;
    /** A ModuleType value, set from the module's directory. */
    @XmlTransient
    private int moduleTypeValue;

    /** The params of every group and section, the default group's last. */
    @Nonnull
    @ReadOnly
    public List<Param> getAllParamsList() {
        // When there is no parameters element, this returns an immutable empty list, so callers
        // must not add to it. Otherwise the list is whatever Parameters builds.
        return parameters == null ? Collections.<Param> emptyList() : parameters.getAllParamsList();
    }

    /** The folder that holds this module's folder. */
    public File getModulesDirectory() {
        // For example, the path /t/modules/banner gives the File /t/modules. The result is null
        // when no path is set or the path has no parent.
        return moduleDirectoryAbsolutePath == null ? null : new File(moduleDirectoryAbsolutePath).getParentFile();
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String value) {
        this.file = value;
    }

    public String getSupportedWidth() {
        return supportedWidth;
    }

    public void setSupportedWidth(String value) {
        this.supportedWidth = value;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public boolean isRequiredCache() {
        // Null counts as true, so a module.xml without requiredCache turns caching on. Only an
        // explicit false turns it off.
        return requiredCache == null || requiredCache.booleanValue();
    }

    public void setRequiredCache(Boolean value) {
        this.requiredCache = value;
    }

    public String getIncludedApp() {
        return includedApp;
    }

    public void setIncludedApp(String value) {
        this.includedApp = value;
    }

    public Themes getThemes() {
        return themes;
    }

    public void setThemes(Themes value) {
        this.themes = value;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters value) {
        this.parameters = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModuleDirectoryAbsolutePath() {
        return moduleDirectoryAbsolutePath;
    }

    public void setModuleDirectoryAbsolutePath(String moduleDirectoryAbsolutePath) {
        this.moduleDirectoryAbsolutePath = moduleDirectoryAbsolutePath;
    }

    public File getModuleDescriptor() {
        return moduleDescriptor;
    }

    public void setModuleDescriptor(File moduleDescriptor) {
        this.moduleDescriptor = moduleDescriptor;
    }

    public SiteTemplate getSiteTemplate() {
        return siteTemplate;
    }

    public void setSiteTemplate(SiteTemplate siteTemplate) {
        this.siteTemplate = siteTemplate;
    }

    // This is 0 until setModuleTypeValue runs.
    public int getModuleTypeValue() {
        return moduleTypeValue;
    }

    public void setModuleTypeValue(int moduleTypeValue) {
        this.moduleTypeValue = moduleTypeValue;
    }

    /** Whether the module is a system module of the site, as its id tells. */
    public boolean isSystemModule() {
        // The answer depends only on the id, which is passed to ModuleUtil as is, even when it is
        // null.
        return ModuleUtil.isSystemModule(getId());
    }
}
