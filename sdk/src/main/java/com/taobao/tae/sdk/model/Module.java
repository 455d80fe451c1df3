package com.taobao.tae.sdk.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Module Bean
 */
@Entity(name = "Module")
@Table(name = "SDK_MODULES")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Module {

	/** Context Name */
	public static final String CONTEXT_NAME = "module";

	/** Module ID */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** Prototype ID */
	@Column(name = "PROTOTYPE_ID", nullable = false)
	private Integer prototypeID;

	/** Module MODULE_ID */
	@Column(name = "MODULE_ID", nullable = false)
	private String moduleID;

	/** Module LayoutColumn ID */
	@Column(name = "LAYOUT_COLUMN_ID", nullable = false)
	private Integer layoutColumnID;

	/** Module 参数 */
	@Transient
	private Map<String, ModuleParameter> moduleParametersMap = Maps.newLinkedHashMap();

	/** Module Template */
	@Transient
	private ModuleTemplate moduleTemplate;

	/** Module Name */
	@Column(name = "MODULE_NAME", nullable = false)
	private String name;

	/** Module Order */
	@Column(name = "MODULE_ORDER", nullable = true)
	private Integer moduleOrder = null;
	
	
	/**
	 * Not persisted. Every new or loaded instance starts false, and only the setter changes it.
	 */
	@Transient
	private boolean javaScriptedModule = false;
	
	@Transient
	private String content;
	
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the javaScriptedModule
	 */
	public boolean isJavaScriptedModule() {
		return javaScriptedModule;
	}

	/**
	 * @param javaScriptedModule the javaScriptedModule to set
	 */
	public void setJavaScriptedModule(boolean javaScriptedModule) {
		this.javaScriptedModule = javaScriptedModule;
	}

	/**
	 * @return the moduleTemplate
	 */
	public ModuleTemplate getModuleTemplate() {
		return moduleTemplate;
	}

	/**
	 * @param moduleTemplate
	 *            the moduleTemplate to set
	 */
	public void setModuleTemplate(ModuleTemplate moduleTemplate) {
		this.moduleTemplate = moduleTemplate;
	}

	/**
	 * @return the moduleOrder
	 */
	public Integer getModuleOrder() {
		return moduleOrder;
	}

	/**
	 * @param moduleOrder
	 *            the moduleOrder to set
	 */
	public void setModuleOrder(Integer moduleOrder) {
		this.moduleOrder = moduleOrder;
	}

	/** Module Thumbnail */
	@Transient
	private String thumbnail;

	/** Set for the module of a system module (SystemModuleDO). */
	@Transient
	private boolean systemModule;

	/** Module Desc */
	@Transient
	private String description;

	/** 确定模块是否允许编辑 */
	@Transient
	private boolean editable = true;

	/* 确定模块是否允许删除 */
	@Transient
	private boolean deletable = true;

	/**
	 * Like editable and deletable above, this is transient and starts true on every instance, so
	 * it must be turned off explicitly.
	 */
	@Transient
	private boolean movable = true;

	@Transient
	private String context;
	
	/**
	 * Neither counter is persisted. Every instance starts with hasAppend 0 and maxAppend
	 * Integer.MAX_VALUE, and this class never compares the two.
	 */
	@Transient
	private int hasAppend = 0;

	@Transient
	private int maxAppend = Integer.MAX_VALUE;

	/**
	 * @return the maxAppend
	 */
	public int getMaxAppend() {
		return maxAppend;
	}

	/**
	 * @param maxAppend the maxAppend to set
	 */
	public void setMaxAppend(int maxAppend) {
		this.maxAppend = maxAppend;
	}

	/**
	 * @return the hasAppend
	 */
	public int getHasAppend() {
		return hasAppend;
	}

	/**
	 * @param hasAppend the hasAppend to set
	 */
	public void setHasAppend(int hasAppend) {
		this.hasAppend = hasAppend;
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @return the movable
	 */
	public boolean isMovable() {
		return movable;
	}

	/**
	 * @param isMovable the movable to set
	 */
	public void setMovable(boolean isMovable) {
		this.movable = isMovable;
	}

	/** 去判断是否是系统模块 */
	public boolean isSystemModule() {
		if (systemModule) {
			return true;
		}

		/* 判断moduleID是否为空 */
		if (StringUtils.isNotBlank(moduleID)) {
			// A non-blank moduleID decides the answer on its own. moduleTemplate is consulted only
			// when the ID is null, empty or whitespace.
			return ModuleUtil.isSystemModule(moduleID);
		}

		if (moduleTemplate != null) {
			return moduleTemplate.isSystemModule();
		}
		// With neither a usable ID nor a template, the module counts as non-system.
		return false;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param isEditable
	 *            the editable to set
	 */
	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}

	/**
	 * @return the deletable
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * @param isRemovable
	 *            the deletable to set
	 */
	public void setDeletable(boolean isRemovable) {
		this.deletable = isRemovable;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * @param thumbnail
	 *            the thumbnail to set
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/** 添加ModuleParameter */
	public ModuleParameter addModuleParameter(ModuleParameter moduleParameter) {

		String paramName = moduleParameter.getName();

		// Parameters are keyed by name. A duplicate name replaces the earlier entry and keeps its
		// original position in the linked map. The replaced value is returned.
		ModuleParameter previous = moduleParametersMap.put(paramName, moduleParameter);

		/* 返回之前的值，可能为 null */
		return previous;
	}

	/**
	 * @return the moduleParametersMap
	 */
	public Map<String, ModuleParameter> getModuleParametersMap() {

		// This returns the live map, not a copy. getEditableModuleParametersList reads whatever it
		// holds.
		return moduleParametersMap;
	}

	/**
	 * @param moduleParametersMap
	 *            the moduleParametersMap to set
	 */
	public void setModuleParametersMap(Map<String, ModuleParameter> moduleParametersMap) {
		// The passed map is stored as is. Later addModuleParameter calls write into it, and its
		// own ordering then applies.
		this.moduleParametersMap = moduleParametersMap;
	}

	/** 获取Editable状态下 ModuleParametersList */
	public List<ModuleParameter> getEditableModuleParametersList() {

		// A new list is built on each call, in map order, holding only parameters not marked
		// read-only. It is empty when all of them are read-only.
		List<ModuleParameter> editableModuleParametersList = Lists.newLinkedList();

		for (Entry<String, ModuleParameter> entry : moduleParametersMap.entrySet()) {

			ModuleParameter moduleParameter = entry.getValue();

			boolean readOnly = moduleParameter.isReadonly();

			if (!readOnly) {

				editableModuleParametersList.add(moduleParameter);
			}
		}
		return editableModuleParametersList;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the prototypeID
	 */
	public Integer getPrototypeID() {
		return prototypeID;
	}

	/**
	 * @param prototypeID
	 *            the prototypeID to set
	 */
	public void setPrototypeID(Integer prototypeID) {
		this.prototypeID = prototypeID;
	}

	/**
	 * @return the moduleID
	 */
	public String getModuleID() {
		return moduleID;
	}

	/**
	 * @param moduleID
	 *            the moduleID to set
	 */
	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	/**
	 * @return the layoutColumnID
	 */
	public Integer getLayoutColumnID() {
		return layoutColumnID;
	}

	/**
	 * @param layoutColumnID
	 *            the layoutColumnID to set
	 */
	public void setLayoutColumnID(Integer layoutColumnID) {
		this.layoutColumnID = layoutColumnID;
	}

	public void setSystemModule(boolean systemModule) {
		this.systemModule = systemModule;
	}
}
