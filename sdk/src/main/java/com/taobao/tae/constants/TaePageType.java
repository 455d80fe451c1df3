/*
 * Page types with integer codes and display names; getPageGroup maps each one to its TaePageGroup,
 * e.g. Search (3) to Category.
 */
package com.taobao.tae.constants;

public enum TaePageType {
    Index(1,"首页"), Detail(2,"宝贝详情页"), Search( 3,"搜索列表页"), SelfDefining(4,"自定义页"), Category(5,"宝贝分类页")
    ,CustomDetail(22,"自定义详情页"), CustomSearch(33,"自定义搜索列表页"),
    FarmingBase(100, "农业合作基地页"), FarmingSupply(101, "农业供应计划页"), FarmingPost(102, "农业配送信息页");

    

    private Integer value;
    private String name;

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    TaePageType( Integer value, String name ) {
        this.value = value;
        this.name = name;
    }

    /**
     * Unlike the other code lookups in these enums, an unknown code returns Index instead of
     * throwing; e.g. valueOf(7) gives Index.
     */
    public static TaePageType valueOf( int value ) {
        for ( TaePageType temp : TaePageType.values() ) {
            if ( temp.value == value ) {
                return temp;
            }
        }
        return Index;
    }

    public String toString() {
        return name;
    }

    public TaePageGroup getPageGroup() {
        return TaePageGroup.getPageGroupType(this.getValue());
    }
}
