/*
 * Holds one computed page of a list: where the page starts, its size limit, its number, the total
 * page count, the page numbers to show in the navigation bar, the page's items and whether
 * neighbouring pages exist. PaginationUtil.calculatePaginationInfo fills every field, and
 * toValuesMap then flattens them into a map keyed by field name.
 */
package com.taobao.tae.sdk.model;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
*@file PaginationInfo.java
*@describe   分页信息
*/
public class PaginationInfo{
	
	/**
	 * Zero-based index in the full list of the first item on this page, e.g. 20 for page 3 at 10
	 * per page.
	 */
	private int offset;
	
	/**
	 * Page size limit, not the number of items actually on this page; the last page can hold
	 * fewer.
	 */
	private int displayNumber;
	
	private int currentPageNumber;
	
	private int pageCount;
	
	/**
	 * Ascending page numbers for the navigation bar, at most the bar size long and never above
	 * pageCount.
	 */
	private List<Integer> navigatorPageNumberList;
	
	private List<?> currentPageItemsList;
	private boolean hasNext;
	private boolean hasPrevious;
	
	public boolean isHasNext(){
		return hasNext;
	}
	public void setHasNext(boolean hasNext){
		this.hasNext = hasNext;
	}
	
	public boolean isHasPrevious(){
		return this.hasPrevious;
	}
	
	
	public void setHasPrevious(boolean hasPrevious){
		this.hasPrevious = hasPrevious;
	}
	
	public int getOffset(){
		return offset;
	}
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	public int getDisplayNumber(){
		return displayNumber;
	}
	public void setDisplayNumber(int displayNumber){
		this.displayNumber = displayNumber;
	}
	public int getCurrentPageNumber(){
		return currentPageNumber;
	}
	public void setCurrentPageNumber(int currentPageNumber){
		this.currentPageNumber = currentPageNumber;
	}
	
	public int getPageCount(){
		return pageCount;
	}
	public void setPageCount(int pageCount){
		this.pageCount = pageCount;
	}
	
	public List<Integer> getNavigatorPageNumberList(){
		return navigatorPageNumberList;
	}
	
	public void setNavigatorPageNumberList(List<Integer> navigatorPageNumberList){
		this.navigatorPageNumberList = navigatorPageNumberList;
	}
	
	public List<?> getCurrentPageItemsList(){
		return currentPageItemsList;
	}
	public void setCurrentPageItemsList(List<?> currentPageItemsList){
		this.currentPageItemsList = currentPageItemsList;
	}
	
	/**
	 * Builds a new HashMap on each call; the two lists go in by reference, so changes made through
	 * the map's lists also change this object's lists.
	 */
	public Map<String, Object> toValuesMap(){
		Map<String, Object> valuesMap = Maps.newHashMap();
		valuesMap.put("displayNumber", displayNumber);
		valuesMap.put("currentPageNumber", currentPageNumber);
		valuesMap.put("navigatorPageNumberList", navigatorPageNumberList);
		valuesMap.put("pageCount", pageCount);
		valuesMap.put("offset", offset);
		valuesMap.put("currentPageItemsList", currentPageItemsList);
		valuesMap.put("hasNext", hasNext);
		valuesMap.put("hasPrevious", hasPrevious);
		return valuesMap;
	}
}
