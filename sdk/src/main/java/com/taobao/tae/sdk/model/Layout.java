package com.taobao.tae.sdk.model;

import com.google.common.collect.Maps;
import com.taobao.tae.sdk.api.json.ModuleLayout;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Layout Bean
 * 
 */
@Entity(name = "Layout")
@Table(name = "SDK_LAYOUTS")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Layout {

	/** Layout ID */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** Prototype ID */
	@Column(name = "PROTOTYPE_ID", nullable = false)
	private Integer prototypeID;

	/** Laytout Name */
	@Column(name = "NAME", nullable = false)
	private String name;

	/** Laytout Order */
	@Column(name = "LAYOUT_ORDER", nullable = false)
	private Integer order;
	
	/** pageFile Name */
	@Column(name = "PAGE_FILE_NAME", nullable = false)
	private String pageFileName;
	
	/** pageFile TemplateDirectoryName */
	@Column(name = "TEMPLATE_DIR_NAME", nullable = false)
	private String templateDirectoryName;
	
	/**
	 * This map is not a column, so a loaded Layout starts with no columns until they are added.
	 * The linked map keeps insertion order, which toLayoutJSON uses for column order.
	 */
	@Transient
	private Map<String, LayoutColumn> layoutColumnsMap = Maps.newLinkedHashMap();
	
	/** 添加LayoutColumn */
	public LayoutColumn addLayoutColumn(LayoutColumn layoutColumn) {
		String name = layoutColumn.getName();
		// Columns are keyed by name. A second column with the same name replaces the first and
		// keeps its position. The replaced column is returned.
		LayoutColumn previous = layoutColumnsMap.put(name, layoutColumn);

		/* 返回之前的值，可能为 null */
		return previous;
	}
	
	/**
	 * @return the layoutColumnsMap
	 */
	public Map<String, LayoutColumn> getLayoutColumnsMap() {
		// This returns the live map, not a copy, so changes made by callers alter this layout.
		return layoutColumnsMap;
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
	 * @return the pageFileName
	 */
	public String getPageFileName() {
		return pageFileName;
	}

	/**
	 * @param pageFileName
	 *            the pageFileName to set
	 */
	public void setPageFileName(String pageFileName) {
		this.pageFileName = pageFileName;
	}

	/**
	 * @return the templateDirectoryName
	 */
	public String getTemplateDirectoryName() {
		return templateDirectoryName;
	}

	/**
	 * @param templateDirectoryName
	 *            the templateDirectoryName to set
	 */
	public void setTemplateDirectoryName(String templateDirectoryName) {
		this.templateDirectoryName = templateDirectoryName;
	}
	
	/**
	 * @return the order
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Layout -> LayoutJSON
	 */
	public com.taobao.tae.sdk.api.json.Layout toLayoutJSON() {
		
		com.taobao.tae.sdk.api.json.Layout layoutJSON = new com.taobao.tae.sdk.api.json.Layout();
		String layoutName = this.getName();
		// The layout name becomes the JSON type.
		layoutJSON.setType(layoutName);
		
		Map<String, LayoutColumn> layoutColumnsMap = getLayoutColumnsMap();
		
		Set<Entry<String,LayoutColumn>> layoutColumnEntrys =  layoutColumnsMap.entrySet();
		
		// Columns are emitted in insertion order and modules in list order. Only each module's ID
		// is carried into the JSON, and every other module field is dropped.
		for (Entry<String, LayoutColumn> layoutColumnEntry : layoutColumnEntrys) {
			
			String layoutColumnName = layoutColumnEntry.getKey();
			LayoutColumn layoutColumn = layoutColumnEntry.getValue();
			
			for (Module module : layoutColumn.getModulesList()) {
				
				ModuleLayout moduleLayout = new ModuleLayout();
				
				String moduleID = module.getModuleID();
				
				moduleLayout.setModuleID(moduleID);
				
				// Modules are grouped under their column's name. A column with no modules leads to
				// no call here.
				layoutJSON.addModuleLayout(layoutColumnName, moduleLayout);
			}
			
		}
		
		return layoutJSON;
	}
}
