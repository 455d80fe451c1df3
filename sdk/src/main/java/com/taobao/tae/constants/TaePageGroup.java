/*
 * Groups TaePageType codes into four page groups, each with its own integer code and display name,
 * through four static lists that getPageGroupType checks.
 */
package com.taobao.tae.constants;

import java.util.Arrays;
import java.util.List;

public enum TaePageGroup {

    SystemPage(1,"基础页"),
    Category(3,"宝贝列表页"),
    Detail(4,"宝贝详情页"),
    SelfDefining(2,"自定义页");

    private Integer value;
    private String name;

    /**
     * These lists hold TaePageType codes, not group codes; e.g. pageTypesAsCategory is [5, 3, 33].
     */
    public static List<Integer> pageTypesAsSystem = Arrays.asList(TaePageType.Index.getValue(), TaePageType.FarmingBase.getValue(), TaePageType.FarmingPost.getValue(), TaePageType.FarmingSupply.getValue());
    public static List<Integer> pageTypesAsSelfDefining = Arrays.asList(TaePageType.SelfDefining.getValue());
    public static List<Integer> pageTypesAsCategory = Arrays.asList(TaePageType.Category.getValue(), TaePageType.Search.getValue(), TaePageType.CustomSearch.getValue());
    public static List<Integer> pageTypesAsDetail = Arrays.asList(TaePageType.Detail.getValue(), TaePageType.CustomDetail.getValue());

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    TaePageGroup(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Looks a group up by its own code from 1 to 4 by scanning values(); any other code throws
     * IllegalArgumentException.
     */
    public static TaePageGroup valueOf( int value ) {
        for ( TaePageGroup temp : TaePageGroup.values() ) {
            if ( temp.value == value ) {
                return temp;
            }
        }
        throw new IllegalArgumentException("Illegal PageGroupType");
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Checks the lists in order and falls back to SystemPage for any code in none of them, null
     * included; e.g. 33 gives Category, 2 gives Detail and 7 gives SystemPage.
     */
    public static TaePageGroup getPageGroupType(Integer pageType) throws IllegalArgumentException {
        if (pageTypesAsSystem.contains(pageType)) {
            return SystemPage;
        } else if (pageTypesAsSelfDefining.contains(pageType)) {
            return SelfDefining;
        } else if (pageTypesAsCategory.contains(pageType)) {
            return Category;
        } else if (pageTypesAsDetail.contains(pageType)) {
            return Detail;
        } else {
            return SystemPage;
        }
    }

}
