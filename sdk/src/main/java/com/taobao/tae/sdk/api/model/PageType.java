/*
 * Enum of page kinds, each carrying an XML string value, a numeric id and a label read from
 * message resources when the constant is created. Callers resolve a constant from its string value
 * or its id. Static helpers build the page-type lists offered for each kind of shop.
 */
package com.taobao.tae.sdk.api.model;

import com.google.common.collect.Lists;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.List;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The enum's compareTo follows declaration order, not id, so LIST (id 5) sorts before OTHER (id 4)
 * and SPU_LIST (id 3).
 */
@XmlType(name = "pageType")
@XmlEnum
public enum PageType implements Comparable<PageType> {
	
	/**
	 * 站点首页
	 */
    @XmlEnumValue("index")
    INDEX("index",1),
    /**
     * 宝贝详情页
     */
    @XmlEnumValue("detail")
    DETAIL("detail",2),
    /**
     * 宝贝列表页
     */
    @XmlEnumValue("list")
    LIST("list",5),
    /**
     * 内容页
     */
    @XmlEnumValue("other")
    OTHER("other",4),
    /**
     * SPU页
     */
    @XmlEnumValue("spuList")
    SPU_LIST("spuList",3),
	/**
	 * 活动页
	 */
	@XmlEnumValue("activity")
	ACTIVITY("activity", 110),
	/**
	 * 微淘首页
	 */
	@XmlEnumValue("feed")
	FEED("feed", 111),
	/**
	 * 微淘详情（feed）
	 */
	@XmlEnumValue("feedDetail")
	FEED_DETAIL("feedDetail", 112),
    /**
     * 评价页
     */
    @XmlEnumValue("commentList")
    COMMENT_LIST("commentList",113),
	/**
	 * 微店首页  
	 */
	@XmlEnumValue("microIndex")
	MICRO_INDEX("microIndex", 10001),
	/**
	 * 微店详情页 
	 */
	@XmlEnumValue("microDetail")
	MICRO_DETAIL("microDetail", 10003),
	/**
	 * 微店其他页
	 */
	@XmlEnumValue("microOther")
	MICRO_OTHER("microOther", 10004);

	
	private final String value;
    private final int id;
    private final String label;
    
    /**
     * Must stay an instance field: enum constants are built before static fields are set, so a
     * static field would still be null when the constructor reads it.
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    
    private PageType(String xmlValue, int id) {
        this.value = xmlValue;
        this.id = id;
		// The key is "label." plus the XML value, for example "label.spuList" for SPU_LIST.
		label = defaultMessage.getMessage("label." + xmlValue);

    }
    
	public int getID() {
		return this.id;
	}
	
	public String getLabel(){
		return this.label;
	}
	
    public String value() {
        return this.value;
    }
    /**
     * Matching ignores case, so "SPULIST" resolves to SPU_LIST; a null or unknown value matches
     * nothing and throws.
     */
    public static PageType fromValue(String value) {
        for (PageType c: PageType.values()) {
            if (c.value.equalsIgnoreCase(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }
    
    /**
     * Unlike the string lookup, an unknown id such as 6 returns null, so callers must check the
     * result.
     */
    public static PageType fromValue(int pageTypeID) {
    	for (PageType c: PageType.values()) {
            if (c.id == pageTypeID) {
                return c;
            }
        }
        return null;
    }
    
    public static List<PageType> getPageTypesForTmallBrand() {
		// Each helper builds a new mutable list on every call, so a caller may change it without
		// affecting other callers.
		final List<PageType> lists = Lists.newArrayList();
		lists.add(PageType.INDEX);
		lists.add(PageType.OTHER);
		return lists;
	}
    
    
    public static List<PageType> getPageTypesForCBrand() {
    	final List<PageType> lists = Lists.newArrayList();
		lists.add(PageType.INDEX);
		lists.add(PageType.DETAIL);
		lists.add(PageType.OTHER);
		lists.add(PageType.ACTIVITY);

		lists.add(PageType.SPU_LIST);
		lists.add(PageType.COMMENT_LIST);

		lists.add(PageType.FEED);
		lists.add(PageType.FEED_DETAIL);
    	return lists;
	}

	/**
	 * 获取微店下支持的页面
	 */
	public static List<PageType> getPageTypesForMicroShop() {
		final List<PageType> lists = Lists.newArrayList();
		lists.add(PageType.MICRO_DETAIL);
		lists.add(PageType.MICRO_INDEX);
		lists.add(PageType.MICRO_OTHER);
		return lists;
	}

	/**
	 * 获取旺铺的默认支持页面
	 */
	public static List<PageType> getDefaultPageTypes() {
		final List<PageType> lists = Lists.newArrayList();
		lists.add(PageType.INDEX);
		lists.add(PageType.DETAIL);
		lists.add(PageType.LIST);
		lists.add(PageType.OTHER);
		return lists;
	}
}
