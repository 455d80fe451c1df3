/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): a product group of a shop. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain;

public class ProductGroupDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long parentId;
	private Long userId;
	private String name;
	private String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
