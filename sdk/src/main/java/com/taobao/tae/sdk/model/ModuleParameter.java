/*
 * JPA entity for the value of a module parameter in one module instance, built from a declared
 * Param and kept in step with it. toModuleParameter copies the name and value, then calls update,
 * which refreshes the type, form type and read-only flag from the declaration. The options live in
 * a transient list that JPA does not map to SDK_MODULE_PARAMETERS, so they must be stored and
 * loaded separately.
 */
package com.taobao.tae.sdk.model;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.model.Param;

import java.util.List;

import javax.annotation.Nonnull;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The value of a module parameter (module.xml's param) in one module instance of a page, with its
 * options.
 */
@Entity(name = "ModuleParameter")
@Table(name = "SDK_MODULE_PARAMETERS")
public class ModuleParameter {

	/**
	 * Generated by the database identity column, so it stays null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Null on an object built by toModuleParameter until a caller assigns the instance.
	 */
	@Column(name = "MODULE_INSTANCE_ID")
	private Integer moduleInstanceID;

	@Column(name = "MODULE_ID")
	private String moduleID;

	@Column(name = "MODULE_DOM_ID")
	private String moduleDomID;

	@Column(name = "TEMPLATE_ID")
	private String templateID;

	@Column(name = "PAGE_FILE")
	private String pageFile;

	@Column(name = "NAME", nullable = false)
	private String name;

	@Column(name = "PARAM_VALUE")
	private String value;

	@Column(name = "PARAM_TYPE")
	private String type;

	@Column(name = "FORM_TYPE")
	private String formType;

	/**
	 * A primitive, so a new object is not read-only until update copies the flag from the param.
	 */
	@Column(name = "READONLY")
	private boolean readonly;

	/** Kept in SDK_MODULE_PARAMETER_OPTIONS by ModuleParameterManager. */
	@Transient
	private List<ModuleParameterOption> options = Lists.newArrayList();

	/** A parameter of no module instance yet, with the name, value, types and options of the param. */
	@Nonnull
	public static ModuleParameter toModuleParameter(@Nonnull Param param) {
		ModuleParameter moduleParameter = new ModuleParameter();
		// Name and value are copied only here, never by update.
		moduleParameter.setName(param.getName());
		moduleParameter.setValue(param.getValue());
		// The new object's option list is empty, so this call always fills the options from the
		// param.
		moduleParameter.update(param);
		return moduleParameter;
	}

	/**
	 * Takes the declaration of the param (types, read-only) and, for a parameter with no stored
	 * options, its options; the stored value stays.
	 */
	public void update(@Nonnull Param param) {
		// Each enum is stored as text, ptype through value() and formType through name(); a
		// missing one stores null.
		setType(param.getPtype() == null ? null : param.getPtype().value());
		setFormType(param.getFormType() == null ? null : param.getFormType().name());
		setReadonly(param.isReadonly());
		// Options already in the list are kept, so changed options in the param do not replace
		// them; only an empty list is refilled.
		if (options.isEmpty()) {
			options.addAll(ModuleParameterOption.toModuleParameterOptionList(param.getOptionsList()));
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getModuleInstanceID() {
		return moduleInstanceID;
	}

	public void setModuleInstanceID(Integer moduleInstanceID) {
		this.moduleInstanceID = moduleInstanceID;
	}

	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public String getModuleDomID() {
		return moduleDomID;
	}

	public void setModuleDomID(String moduleDomID) {
		this.moduleDomID = moduleDomID;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getPageFile() {
		return pageFile;
	}

	public void setPageFile(String pageFile) {
		this.pageFile = pageFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Returns the live list, so anything a caller adds changes whether update sees it as empty.
	 */
	public List<ModuleParameterOption> getOptions() {
		return options;
	}
}
