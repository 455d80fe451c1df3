/*
 * Carries one page of query results along with the page count, the current page number and,
 * optionally, the total record count. The constructors chain, each richer one delegating to a
 * simpler one. Fields that are not passed keep their defaults: an empty list for the result and 0
 * for the counts.
 */
package com.taobao.tae.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class PageNavigator<T> {

    /**
     * 根据字段获得表内容
     */
    private List<T> result = new ArrayList<T>();
    /**
     * 页数
     */
    private int pageTotal;
    /**
     * 页码
     */
    private int pageNumber;

    /**
     * 记录总数
     */
    private int allCounts;

    public PageNavigator(int pageTotal, int pageNumber) {
        this.pageTotal = pageTotal;
        this.pageNumber = pageNumber;
    }

    public PageNavigator(List<T> result, int pageTotal, int pageNumber) {
        this(pageTotal, pageNumber);
        // Replaces the default empty list with the caller's list itself. A null list would make
        // getCount throw.
        this.result = result;
    }

    public PageNavigator() {
    }

    public PageNavigator(List<T> result, int pageTotal, int pageNo, int allcounts) {
        this(result, pageTotal, pageNo);
        this.allCounts = allcounts;
    }

    /**
     * 根据字段获得表内容
     *
     * @return List<T>
     */
    public List<T> getResult() {
        return result;
    }

    /**
     * 页数

     * @return int
     */
    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * 页码

     * @return int
     */
    public int getPageNumber() {
        return pageNumber;
    }

    public int getCount() {
        // Counts only the rows on this page, unlike getAllCounts, which returns the total given at
        // construction.
        return result.size();
    }

    public int getAllCounts() {
        return allCounts;
    }

}
