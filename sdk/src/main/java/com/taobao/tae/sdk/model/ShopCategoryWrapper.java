/*
 * Decorates an OpenShopCategoryDO with a list of child wrappers and a selected flag, so categories
 * can be arranged as a tree. The id, name, icon, parent and shop accessors write through to the
 * wrapped object, and equality and hash code come from it alone, ignoring children and selection.
 */
package com.taobao.tae.sdk.model;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;

import java.util.List;

/**
*@file ShopCategoryWrapper.java
*@describe   店铺分类包装类
*/
public class ShopCategoryWrapper{
	private final OpenShopCategoryDO instance;
	private List<ShopCategoryWrapper> children;
	private boolean selected;
	public ShopCategoryWrapper(OpenShopCategoryDO source){
		this.instance = source;
	}
	
	/**
	 * Creates the list on first use, so callers never get null and can add to the returned list
	 * directly.
	 */
	public List<ShopCategoryWrapper> getChildren(){
		if(children == null)
			children = Lists.newArrayList();
		return children;
	}
	/**
	 * Returns this wrapper rather than the child, so several calls can be chained on one parent.
	 */
	public ShopCategoryWrapper addChild(ShopCategoryWrapper child){
		List<ShopCategoryWrapper> children = getChildren();
		children.add(child);
		return this;
	}
	public boolean isSelected(){
		return selected;
	}
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	
	

	public Integer getId() {
		return instance.getId();
	}
	


	public void setId(Integer id) {
		instance.setId(id);
	}
	

	public String getName() {
		return instance.getName();
	}
	


	public void setName(String name) {
		instance.setName(name);
	}
	



	public String getIconUrl() {
		return instance.getIconUrl();
	}
	


	public void setIconUrl(String iconUrl) {
		instance.setIconUrl(iconUrl);
	}
	

	public Integer getParentId() {
		return instance.getParentId();
	}
	


	public void setParentId(Integer parentId) {
		instance.setParentId(parentId);
	}
	

	public Integer getShopId() {
		return instance.getShopId();
	}
	


	public void setShopId(Integer shopId) {
		instance.setShopId(shopId);
	}

	public int hashCode() {
		return instance.hashCode();
	}
	

	public boolean equals(Object obj) {
		// Unwraps another wrapper, so two wrappers over equal categories are equal; any other
		// argument is handed as is to the category's own equals.
		if (obj instanceof ShopCategoryWrapper)
			obj = ((ShopCategoryWrapper) obj).instance;
		return instance.equals(obj);
	}
	
	public String toString(){
		return instance.toString();
	}
}
