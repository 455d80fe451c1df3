/*
 * Four shop or site category groups, each with an integer code from 1 to 4 and a Chinese display
 * name that toString returns.
 */
package com.taobao.tae.constants;

public enum TaeSiteCategoryGroup {

    Cshop(1,"淘宝标准C店"),
    Tmall(2,"商城店铺"),
    ExternalShop(3,"官方网店"),
    Pinpai(4,"品牌站");

    private Integer value;
    private String name;

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    TaeSiteCategoryGroup(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Scans values() for the code; any code outside 1 to 4 throws IllegalArgumentException.
     */
    public static TaeSiteCategoryGroup valueOf( int value ) {
        for ( TaeSiteCategoryGroup temp : TaeSiteCategoryGroup.values() ) {
            if ( temp.value == value ) {
                return temp;
            }
        }
        throw new IllegalArgumentException("Illegal TaeSiteCategoryGroup");
    }

    @Override
    public String toString() {
        return name;
    }



}
