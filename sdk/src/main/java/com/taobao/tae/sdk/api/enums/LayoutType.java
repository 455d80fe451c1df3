/*
 * Enumerates page layouts, each with a grid name, a numeric code and a list of column names read
 * from message resources when the enum loads. Lookups by code or by grid name throw
 * IllegalArgumentException with a localized message when nothing matches. getWidth reads a
 * column's width from messages keyed by how many columns the layout has.
 */
package com.taobao.tae.sdk.api.enums;

import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 布局类型枚举
 * 
 */
public enum LayoutType {
    /**
     * 普通通版版头
     */
    HEAD("grid-m", 16015),
    /**
     * 普通通版版尾
     */
    FOOT("grid-m", 16016),
    /**
     * 单栏：[M0]
     */
    M0("grid-m0", 16030),
    /**
     * 两栏：[S5M0]
     */
    S5M0("grid-s5m0", 16018),
    /**
     * 两栏：[M0S5]
     */
    M0S5("grid-m0s5", 228),
    /**
     * 三栏：[S5M0E5]
     */
    S5M0E5("grid-s5m0e5", 20),
    /**
     * 三栏：[M0S5E5]
     */
    M0S5E5("grid-m0s5e5", 229),
    /**
     * 三栏：[S5E5M0]
     */
    S5E5M0("grid-s5e5m0", 230);
    /**
     * 所有布局共同和前缀
     */
    public static final String LAYOUT_PREFIX = "aliexpress.layout.";
    /**
     * 布局类型名称
     */
    private final String name;
    /**
     * 布局类型值
     */
    private final int value;
    /**
     * 完整名称
     */
    private final String fullName;
    /**
     * 列名列表
     */
    private final List<String> columnNamesList;

    /**
     * 构造函数
     * 
     * @param name
     * @param value
     */
    private LayoutType(String name, int value) {
	// The field name shadows Enum.name(), so getName and toString give the grid name such as
	// "grid-m0", not the constant name.
	this.name = name;
	// LAYOUT_PREFIX can be read in the constructor because it is a compile-time constant; fullName
	// becomes, for example, "aliexpress.layout.grid-s5m0".
	this.value = value;
	// fullName和name是一一对应的关系
	fullName = LAYOUT_PREFIX + name;
	// Columns come from the key "supported.columns." plus the grid name, split on commas, for
	// example "supported.columns.grid-s5m0".
	String supportedColumns = getMessage("supported.columns." + name);
	columnNamesList = StringUtil.toList(supportedColumns, ",");
    }

    /**
     * 完整名称
     * 
     * @return the fullName
     */
    public String getFullName() {
	return fullName;
    }

    /**
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * @return the columnNamesList
     */
    public List<String> getColumnNamesList() {
	return columnNamesList;
    }

    /**
     * @return the value
     */
    public int getValue() {
	return value;
    }

    /**
     * 根据布局类型值获取布局类型对象
     * 
     * @param layoutTypeValue
     *            布局类型值
     * @return 布局类型对象
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public static LayoutType getLayoutType(int layoutTypeValue) throws NullPointerException, IllegalArgumentException {
	List<LayoutType> typesList = Arrays.asList(values());
	LayoutType layoutType = null;
	for (LayoutType type : typesList) {
	    // The first constant with a matching code wins; the codes here are all distinct, so at
	    // most one constant matches.
	    if (layoutTypeValue == type.getValue()) {
		layoutType = type;
		break;
	    }
	}
	if (layoutType == null) {
	    // The message receives the code and the full constant list, whose entries print as grid
	    // names through toString.
	    String message = getMessage("unsupported.layout.type.value", Integer.valueOf(layoutTypeValue), typesList);
	    throw new IllegalArgumentException(message);
	}
	return layoutType;
    }

    /**
     * 根据布局类型名称获取布局类型对象
     * 
     * @param layoutTypeName
     *            布局类型名称
     * @return 布局类型对象
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public static LayoutType getLayoutType(String layoutTypeName) throws NullPointerException, IllegalArgumentException {
	String localLayoutTypeName = layoutTypeName;
	List<LayoutType> typesList = Arrays.asList(values());
	LayoutType layoutType = null;
	for (LayoutType type : typesList) {
	    String expectedTypeName = type.getName();
	    // A null name throws NullPointerException here. HEAD and FOOT share "grid-m", so that name
	    // always returns HEAD, the first in declaration order.
	    if (localLayoutTypeName.equals(expectedTypeName)) {
		layoutType = type;
		break;
	    }
	}
	if (layoutType == null) {
	    String message = getMessage("unsupported.layout.type.name", layoutTypeName, typesList);
	    throw new IllegalArgumentException(message);
	}
	return layoutType;
    }

    /**
     * 根据列名称获取列宽度
     * 
     * @param columnName
     *            列名称
     * @return 列宽度
     * @throws IllegalArgumentException
     */
    public int getWidth(String columnName) {
	// Only columns listed for this layout are accepted.
	if (!columnNamesList.contains(columnName)) {
	    String message = getMessage("unsupported.layout.column.name", this.name, columnName, columnNamesList);
	    throw new IllegalArgumentException(message);
	}
	int size = columnNamesList.size();
	// The key depends on the column count, not on the layout. For example, a three-column layout
	// and column "x" read "width.3.x", so layouts with the same count share widths.
	String widthKey = "width." + size + "." + columnName;
	String widthValue = getMessage(widthKey);
	// A missing or blank width is reported as unsupported instead of failing in parseInt; a
	// non-numeric value still throws NumberFormatException.
	if (StringUtils.isBlank(widthValue)) {
	    String message = getMessage("unsupported.layout.column.width", name, columnName);
	    throw new IllegalArgumentException(message);
	}
	return Integer.parseInt(widthValue);

    }

    /**
     * 消息包装方法
     * 
     * @param messageKey
     *            消息键
     * @param formatArguments
     *            消息参数
     * @return 消息包装
     */
    private static String getMessage(String messageKey, Object... formatArguments) {
	// Static, so both the constructor and the static lookups share one message source.
	return CallerClassMessage.DEFAULT.getMessage(messageKey, formatArguments);
    }

    /**
     * 重写toString()方法
     */
    @Override
    public String toString() {
	return name;
    }

}
