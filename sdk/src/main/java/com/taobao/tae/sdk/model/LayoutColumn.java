package com.taobao.tae.sdk.model;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A column (region) of a page layout, such as "main" or "sub", and the modules placed in it.
 */
@Entity(name = "LayoutColumn")
@Table(name = "SDK_LAYOUT_COLUMNS")
public class LayoutColumn {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@Column(name = "LAYOUT_ID", nullable = false)
	private Integer layoutID;

	@Column(name = "NAME", nullable = false)
	private String name;

	/** The modules in their order, filled by the managers from ModuleDAO. */
	@Transient
	private List<Module> modulesList = Lists.newArrayList();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLayoutID() {
		return layoutID;
	}

	public void setLayoutID(Integer layoutID) {
		this.layoutID = layoutID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Module> getModulesList() {
		return modulesList;
	}

	public LayoutColumn addModule(Module module) {
		modulesList.add(module);
		return this;
	}
}
