/*
 * Wraps a Page so its name, file, thumbnail, description and type are read and written straight
 * through to that page, and adds an error count kept only in this wrapper. Type is exposed as a
 * string and converted to and from PageType on every call.
 */
package com.taobao.tae.sdk.model;

import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;

/**
*@file PageTemplateDebugInfo.java
*@describe   页面模板调试信息
*/
public class PageTemplateDebugInfo{
	
	/**
	 * The constructor stores the reference itself, so the setters here change this same page
	 * object for every other holder of it.
	 */
	private final Page pageTemplate;
	/**
	 * Starts at 0 until setErrorNumber is called.
	 */
	private int errorNumber;
	public PageTemplateDebugInfo(Page pageTemplate){
		this.pageTemplate = pageTemplate;
	}
	
	public int getErrorNumber(){
		return errorNumber;
	}
	
	public String getName(){
		return pageTemplate.getName();
	}
	public void setName(String value){
		pageTemplate.setName(value);
	}
	
	public String getFile(){
		return pageTemplate.getFile();
	}
	
	public void setFile(String value){
		pageTemplate.setFile(value);
	}
	
	public String getThumbnail(){
		return pageTemplate.getThumbnail();
	}
	
	public void setThumbnail(String value){
		pageTemplate.setThumbnail(value);
	}

	public Object getDescription(){
		return pageTemplate.getDescription();
	}
	
	public void setDescription(Object value){
		pageTemplate.setDescription(value);
	}
	
	public String getType(){
		// A page whose getType() returns null makes this line throw NullPointerException.
		return pageTemplate.getType().value();
	}
	
	public void setType(String value){
		pageTemplate.setType(PageType.fromValue(value));
	}
	public void setErrorNumber(int errorNumber){
		this.errorNumber = errorNumber;
	}
	
	public String toString(){
		return pageTemplate.toString();
	}
}
