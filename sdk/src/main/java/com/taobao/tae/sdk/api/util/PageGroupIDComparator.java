/*
 * Orders PageGroup objects by ascending id through the shared INSTANCE. compare returns o1's id
 * minus o2's id, so a negative result puts o1 first.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.tae.sdk.api.model.PageGroup;

import java.util.Comparator;

/**
 * 页面群组ID比较器
 */
public class PageGroupIDComparator implements Comparator<PageGroup> {

    public static final PageGroupIDComparator INSTANCE = new PageGroupIDComparator();

    private PageGroupIDComparator() {
    }

    @Override
    public int compare(PageGroup o1, PageGroup o2) {
        return o1.getId() - o2.getId();
    }
}
