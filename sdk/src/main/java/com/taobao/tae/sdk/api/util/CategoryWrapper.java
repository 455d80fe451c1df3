/*
 * Holds category display data: a JSON string to render, the number of chosen categories and the
 * total count, set and read through plain accessors with no checks between them.
 */
package com.taobao.tae.sdk.api.util;

/**
 * 类目展示封装类
 */
public class CategoryWrapper {

	/** 展示数据源(Json格式) */
	private String jsonContent;
	/** 选中类目数量 */
	private int chosedCount;
	/** 总类目数量 */
	private int total;

	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	public int getChosedCount() {
		return chosedCount;
	}

	public void setChosedCount(int chosedCount) {
		this.chosedCount = chosedCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
