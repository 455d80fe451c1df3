/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): one page of a longer list. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain;

import java.util.List;

public class PageNavigator<T> implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final List<T> items;
	private final int currentPage;
	private final int pageSize;
	private final int totalCount;

	public PageNavigator(List<T> items, int currentPage, int pageSize, int totalCount) {
		this.items = items;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	public List<T> getItems() {
		return items;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
