/*
 * Orders PageType objects by ascending getID() through the singleton INSTANCE. compare returns one
 * id minus the other, so ids 3 and 7 give -4 and the first sorts before the second.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.tae.sdk.api.model.PageType;

import java.util.Comparator;

/**
 * 页面类别ID比较器
 */
public class PageTypeIDComparator implements Comparator<PageType> {

    public static final PageTypeIDComparator INSTANCE = new PageTypeIDComparator();

    private PageTypeIDComparator() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(PageType one, PageType another) {
        return one.getID() - another.getID();
    }

}
