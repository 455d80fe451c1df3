package com.taobao.tae.sdk.api.enums;

import com.taobao.commons.util.message.CallerClassMessage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 模板类型枚举
 *
 */
@XmlType(name = "templateType")
@XmlEnum(Integer.class)
public enum TemplateType {
    /**
     * 基础模板
     */
    @XmlEnumValue(value = "1")
    BASIC(1, 65),
    /**
     * 高级模板
     */
    @XmlEnumValue(value = "2")
    ADVANCED(2, 65),
    /**
     * 简易模板
     */
    @XmlEnumValue(value = "0")
    SIMPLE(0, 65);
    private final String label;
    private final int value;
    private final int siteId;
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    TemplateType(final int value, final int siteId) {
        // Field initializers run before the constructor body, so defaultMessage is already set
        // here; BASIC looks up the key "label.1".
        this.label = defaultMessage.getMessage("label." + value);
        this.value = value;
        this.siteId = siteId;
    }

    /**
     * 所有的模板都是皮肤模板，这个的值永远为true
     *
     * @return 是否是皮肤模板
     */
    public boolean isSkinTemplate() {
        // A constant added later returns false unless it is listed here.
        return switch (this) {
            case ADVANCED, BASIC -> true;
            default -> false;
        };
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the site id
     */
    public int getSiteId() {
        return siteId;
    }

    @Override
    public String toString() {
        // Returns the bare number, e.g. "1" for BASIC, the same string as its XmlEnumValue.
        return Integer.toString(value);
    }

    /**
     * 根据属性值返回枚举值，找不到时返回ADVANCED
     *
     * @param value
     * @return
     */
    @Nonnull
    public static TemplateType toTemplateType(int value) {
        for (TemplateType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        // Unknown values such as 3 fall back to ADVANCED, so the result is never null.
        return TemplateType.ADVANCED;
    }

    public static Map<Integer, String> toMap() {
        // A new map is built on each call, so callers may change it freely; keys are the values.
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (TemplateType type : TemplateType.values()) {
            map.put(type.getValue(), type.getLabel());
        }
        return map;
    }
}
