/*
 * Maps one page element of the design rules XML. It holds the pageId and name attributes, a nested
 * PageInfo with limits, flags and permissions, and optional supportedModules, supportedLayouts and
 * extValidate parts. Most limit and flag accessors read and write the PageInfo fields directly, so
 * this object and its PageInfo share that state. Module, layout and permission views fall back to
 * empty lists when their part is absent, and the required lists and id maps are rebuilt on each
 * call.
 */
package com.taobao.tae.design.rules.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "pageInfo",  "supportedModules", "supportedLayouts", "extValidate" })
@XmlRootElement(name = "page")
public class PageRuleDO implements Cloneable, DesignRulesInfo {

	// Bound to the pageId XML attribute even though the field is named pagePrototypeId.
	@XmlAttribute(name = "pageId", required = true)
	private int pagePrototypeId;
	@XmlAttribute(name = "name", required = true)
	private String pageName;
	// Set at construction so the delegating accessors below have a PageInfo to read and write
	// before any pageInfo element has been read.
	@XmlElement(required = true)
	private PageInfo pageInfo = new PageInfo();
	@XmlElement(name = "supportedModules", required = false)
	private SupportedModules supportedModules;
	@XmlElement(name = "supportedLayouts", required = false)
	private SupportedLayouts supportedLayouts;
	@XmlElement(name = "extValidate", required = false)
	private ExtValidate extValidate;
	// Not read from or written to XML; within this class only setDescription assigns it.
	@XmlTransient
	private String description;

	/**
	 * @return the pageId
	 */
	public int getPagePrototypeId() {
		return pagePrototypeId;
	}

	/**
	 * @param pagePrototypeId
	 *            the pageId to set
	 */
	protected void setPagePrototypeId(Integer pagePrototypeId) {
		// The Integer argument is auto-unboxed, so passing null throws NullPointerException.
		this.pagePrototypeId = pagePrototypeId;
	}

	public String getPageName() {
		return this.pageName;
	}

	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}


	public List<ModuleRuleDO> getSupportModules() {
		if (null == this.supportedModules) {
			// Collections.emptyList() is immutable, so callers must not add to the result when
			// there is no supportedModules part.
			return Collections.emptyList();
		}
		return this.supportedModules.getModulesList();
	}

	public List<LayoutRuleDO> getSupportLayouts() {
		if (null == this.supportedLayouts) {
			return Collections.emptyList();
		}
		return this.supportedLayouts.getLayoutsList();
	}

	// Reads PageInfo's permissions field directly and returns an empty list when either PageInfo
	// or its Permissions is null, so callers never need a null check.
	public List<PermissionDO> getPermissions() {
		if (pageInfo != null && pageInfo.permissions != null) {
			return pageInfo.permissions.getPermissionsList();
		}
		return Collections.emptyList();
	}

	/**
	 * 是否可以被授权
	 * 
	 * @return
	 */
	public boolean isRequiredPermissions() {
		// True when at least one permission is configured; an absent PageInfo or Permissions
		// counts as none.
		return getPermissions().size() > 0;
	}

	public Integer getType() {
		return this.pageInfo.getType();
	}

	protected void setType(Integer type) {
		// The Integer argument is unboxed into PageInfo's int field, so null throws
		// NullPointerException.
		this.pageInfo.type = type;
	}

	// Like the accessors around it, this reads the PageInfo field directly rather than through its
	// getter; the matching setters are protected, so code outside the package and subclasses can
	// only read these limits here.
	public int getMaxAppend() {
		return this.pageInfo.maxAppend;
	}

	protected void setMaxAppend(int maxAppend) {
		this.pageInfo.maxAppend = maxAppend;
	}

	public boolean getRenamable() {
		return this.pageInfo.renamable;
	}

	protected void setRenamable(boolean renamable) {
		this.pageInfo.renamable = renamable;
	}

	public boolean getRequired() {
		return this.pageInfo.required;
	}

	protected void setRequired(boolean required) {
		this.pageInfo.required = required;
	}

	public int getPosition() {
		return this.pageInfo.position;
	}

	protected void setPosition(int position) {
		this.pageInfo.position = position;
	}

	public int getMaxLayout() {
		return this.pageInfo.maxLayout;
	}

	protected void setMaxLayout(int maxLayout) {
		this.pageInfo.maxLayout = maxLayout;
	}

	public int getMaxModule() {
		return this.pageInfo.maxModule;
	}

	protected void setMaxModule(int maxModule) {
		this.pageInfo.maxModule = maxModule;
	}

	protected List<LayoutRuleDO> getRequiredLayouts() {
		// A new list is built on each call, holding only layouts whose required flag is set, in
		// the order getSupportLayouts returns them; with no layouts part the result is empty.
		List<LayoutRuleDO> layouts = new LinkedList<LayoutRuleDO>();
		for (LayoutRuleDO layoutRuleDO : getSupportLayouts()) {
			if (layoutRuleDO.getRequired()) {
				layouts.add(layoutRuleDO);
			}
		}
		return layouts;

	}

	protected List<ModuleRuleDO> getRequiredModules() {
		List<ModuleRuleDO> modules = new LinkedList<ModuleRuleDO>();
		for (ModuleRuleDO moduleRuleDO : getSupportModules()) {
			if (moduleRuleDO.getRequired()) {
				modules.add(moduleRuleDO);
			}
		}
		return modules;
	}

	public Map<Integer, LayoutRuleDO> getLayoutRulesMap() {
		// Keys each layout by its prototype id in a HashMap, so iteration order is not defined and
		// a later layout with the same id replaces an earlier one.
		Map<Integer, LayoutRuleDO> map = new HashMap<Integer, LayoutRuleDO>();
		for (LayoutRuleDO layoutRuleDO : getSupportLayouts()) {
			map.put(layoutRuleDO.getLayoutPrototypeId(), layoutRuleDO);
		}
		return map;
	}

	public Map<Integer, ModuleRuleDO> getModuleRulesMap() {
		// A LinkedHashMap keeps the module list order; if two modules share an id, the later one
		// is stored but stays at the first one's position.
		Map<Integer, ModuleRuleDO> map = new LinkedHashMap<Integer, ModuleRuleDO>();
		for (ModuleRuleDO moduleRuleDO : getSupportModules()) {
			map.put(moduleRuleDO.getModulePrototypeId(), moduleRuleDO);
		}
		return map;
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
	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 页面url
	 * 
	 * @return
	 */
	public String getPageUrl() {
		// Delegates to PageInfo; null when no pageurl element was read or set.
		return this.pageInfo.getPageurl();
	}

	/**
	 * 默认加载
	 * 
	 * @return
	 */
	public boolean isDefaultLoad() {
		return this.pageInfo.isDefaultLoad();
	}
	
	/**
	 * @return the maxDesign
	 */
	public int getMaxDesign() {
		return this.pageInfo.getMaxDesign();
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		// Writes the page as XML-like text: the pageId and name attributes, then PageInfo, modules
		// and layouts. Parts that are null add nothing, and description and extValidate are not
		// written.
		sb.append("<page ").append("pageId=").append("\"").append(this.getPagePrototypeId()).append("\" ").append("name=").append("\"").append(this.getPageName()).append("\">")
				.append(this.toPageInfo()).append(this.toSupportedModules()).append(this.toSupportedLayouts()).append("</page>");

		return sb.toString();
	}

	// Uses the same five fields that equals compares, so equal rules hash alike; description and
	// extValidate are left out of both.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pageInfo == null) ? 0 : pageInfo.hashCode());
		result = prime * result + ((pageName == null) ? 0 : pageName.hashCode());
		result = prime * result + pagePrototypeId;
		result = prime * result + ((supportedLayouts == null) ? 0 : supportedLayouts.hashCode());
		result = prime * result + ((supportedModules == null) ? 0 : supportedModules.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so a subclass instance never equals a PageRuleDO.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PageRuleDO other = (PageRuleDO) obj;
		if (pageInfo == null) {
			if (other.pageInfo != null) {
				return false;
			}
		} else if (!pageInfo.equals(other.pageInfo)) {
			return false;
		}
		if (pageName == null) {
			if (other.pageName != null) {
				return false;
			}
		} else if (!pageName.equals(other.pageName)) {
			return false;
		}
		if (pagePrototypeId != other.pagePrototypeId) {
			return false;
		}
		if (supportedLayouts == null) {
			if (other.supportedLayouts != null) {
				return false;
			}
		} else if (!supportedLayouts.equals(other.supportedLayouts)) {
			return false;
		}
		if (supportedModules == null) {
			if (other.supportedModules != null) {
				return false;
			}
		} else if (!supportedModules.equals(other.supportedModules)) {
			return false;
		}
		return true;
	}

	private String toSupportedModules() {
		if (this.supportedModules == null) {
			return "";
		}
		return this.supportedModules.toString();
	}

	private String toSupportedLayouts() {
		if (this.supportedLayouts == null) {
			return "";
		}
		return this.supportedLayouts.toString();
	}

	private String toPageInfo() {
		return this.pageInfo.toString();
	}

	public ExtValidate getExtValidate() {
		return extValidate;
	}

	@Override
	public PageRuleDO clone() {

		PageRuleDO clone = null;
		try {
			// super.clone copies every field shallowly; the lines below give the clone its own
			// PageInfo and wrapper copies, while description and extValidate still refer to the
			// source's objects.
			clone = (PageRuleDO) super.clone();

			// PageInfo.clone also clones its Permissions when present, so the clone's permission
			// list is separate from the source's.
			clone.pageInfo = this.pageInfo.clone();
			if (this.supportedLayouts != null) {
				clone.supportedLayouts = this.supportedLayouts.clone();
			}
			if (this.supportedModules != null) {
				clone.supportedModules = this.supportedModules.clone();
			}
		} catch (CloneNotSupportedException e) {
			// Object.clone throws this only for classes that do not implement Cloneable, so it is
			// wrapped as unchecked to keep clone free of checked exceptions.
			throw new RuntimeException(e);
		}
		return clone;

	}
}
