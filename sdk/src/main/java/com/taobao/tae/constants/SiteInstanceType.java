/*
 * Site instance kinds, each with an integer code from 1 to 5 and a name that toString returns.
 */
package com.taobao.tae.constants;

public enum SiteInstanceType {
    System(1, "System"),
    Buy(2, "Buy"),
    SelfDesign(3, "SelfDesign"),
    Try(4, "Try"),
    Debug(5, "Debug");

    private Integer value;
    private String name;

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    SiteInstanceType(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Scans values() for the code; any code outside 1 to 5 throws IllegalArgumentException.
     */
    public static SiteInstanceType valueOf(int value) {
        for (SiteInstanceType temp : SiteInstanceType.values()) {
            if (temp.value == value) {
                return temp;
            }
        }
        throw new IllegalArgumentException("Illegal SiteInstanceType");
    }

    @Override
    public String toString() {
        return name;
    }

}
