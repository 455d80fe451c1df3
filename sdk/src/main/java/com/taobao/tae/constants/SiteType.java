/*
 * Two site kinds with integer codes 0 and 1 and Chinese display names.
 */
package com.taobao.tae.constants;

public enum SiteType {

    Shop(0, "店铺"), Site(1, "新业务站点");

    private Integer value;
    private String name;

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    SiteType(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Scans values() for the code; any code other than 0 or 1 throws IllegalArgumentException.
     */
    public static SiteType valueOf(int value) {
        for (SiteType temp : SiteType.values()) {
            if (temp.value == value) {
                return temp;
            }
        }
        throw new IllegalArgumentException("Illegal SiteType");
    }

    /**
     * Returns the display label, not the constant name, so the built-in valueOf(String) cannot
     * parse this output.
     */
    @Override
    public String toString() {
        return name;
    }

}
