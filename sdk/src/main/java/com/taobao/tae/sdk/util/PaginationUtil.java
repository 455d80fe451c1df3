/*
 * Slices a list into pages and works out a navigation bar of nearby page numbers.
 * calculatePaginationInfo clamps the requested page into range, computes the zero-based offset and
 * end index, takes the current page's items as a subList view, and builds a sorted window of page
 * numbers that shifts backward when the current page is near the end. The shorter overloads fill
 * in the default page size and bar size.
 */
package com.taobao.tae.sdk.util;

import com.taobao.commons.lang.BaseUtil;
import com.google.common.collect.Lists;
import com.taobao.tae.sdk.model.PaginationInfo;

import java.util.Collections;
import java.util.List;

/**
*@file PaginationUtil.java
*@describe   分页工具类
*/
public abstract class PaginationUtil extends BaseUtil{
	
	/**
	 * 每页最多展示的条目数
	 */
	public static final int DISPLAY_NUMBER_PER_PAGE = SDKSystemUtil.getDisplayedTemplateNumberPerPage();
	
	/**
	 * 分页栏最多展示的页面数
	 */
	public static final int NAV_BAR_DISPLAY_NUMBER = Integer.getInteger("page.number.on.nav.bar", 3);
	/**
	 * 计算分页信息
	 * @param pageNumber 当前页码
	 * @param itemsList 列表
	 * @return 分页信息
	 */
	public static PaginationInfo calculatePaginationInfo(int pageNumber, List<?> itemsList){
		// The bar size default is read from system property page.number.on.nav.bar when the class
		// loads, falling back to 3 if it is unset.
		return calculatePaginationInfo(pageNumber, itemsList, DISPLAY_NUMBER_PER_PAGE, NAV_BAR_DISPLAY_NUMBER);
	}
	
	
	/**
	 * 计算分页偏移量
	 * @param pageNumber 当前页码
	 * @return
	 */
	protected static int calculatePaginationOffset(int pageNumber){
		return calculatePaginationOffset(pageNumber, DISPLAY_NUMBER_PER_PAGE);
	}
	
	/**
	 * 计算分页偏移量
	 * @param pageNumber 当前页码
	 * @param displayNumberPerPage 每页最多展示的数量
	 * @return
	 */
	protected static int calculatePaginationOffset(int pageNumber, int displayNumberPerPage){
		// Page numbers below 1 start at 0; e.g. page 3 at 10 per page gives (3-1)*10 = 20.
		int offset = pageNumber < 1 ? 0 : (pageNumber - 1) * displayNumberPerPage;
		return offset;
	}
	
	/**
	 * 计算分页信息
	 * @param pageNumber 当前页码
	 * @param itemsList 列表
	 * @param displayNumberPerPage 每页最多展示的数量
	 * @param pageNumberOnNavigationBar 分页栏最多展示的页面数
	 * @return 分页信息
	 */
	public static PaginationInfo calculatePaginationInfo(int pageNumber, List<?> itemsList, int displayNumberPerPage, int pageNumberOnNavigationBar){
		PaginationInfo paginationInfo = new PaginationInfo();
		int itemsSize = itemsList.size();
	
		// displayNumberPerPage must be positive, since zero makes this line throw
		// ArithmeticException; e.g. 25 items at 10 per page gives extra 1 and pageCount 3.
		int extra = itemsSize % displayNumberPerPage == 0 ? 0 : 1;
		int pageCount = itemsSize / displayNumberPerPage + extra;//获取分页总数
		// Clamps the page into [1, pageCount]; an empty list gives pageCount 0 and an empty page
		// whatever number is asked for.
		int currentPageNumber = pageNumber > pageCount ? pageCount : pageNumber < 1 ? 1 : pageNumber;//获取当前页码
		int offset = calculatePaginationOffset(currentPageNumber, displayNumberPerPage); //偏移量
		int endIndex = itemsSize - 1; //末尾件数
		int expectedEndIndex = currentPageNumber * displayNumberPerPage -1; //期待的末尾件数
		int actualEndIndex = expectedEndIndex > endIndex ? endIndex : expectedEndIndex; //实际的末尾件数，原因是期待可能大于供给，原因是末尾页面不满每页默认显示的件数的情况
		int beginIndex = offset;

		boolean hasNext = currentPageNumber < pageCount;//是否存在下一页
		boolean hasPrevious = currentPageNumber > 1;//是否存在上一页
		paginationInfo.setHasPrevious(hasPrevious);
		paginationInfo.setHasNext(hasNext);
		
		// subList returns a view, not a copy, so later changes to itemsList show through; page 3
		// of 25 items at 10 per page takes indices 20 to 24.
		List<?> currentPageItemsList = itemsList.subList(beginIndex, actualEndIndex+1);//当前页面列表内容
		int actualPageNumberOnNavigationBar = pageNumberOnNavigationBar > pageCount ? pageCount : pageNumberOnNavigationBar; //实际的分页栏页面数
		List<Integer> navigatorPageNumberList = Lists.newArrayListWithExpectedSize(actualPageNumberOnNavigationBar); //分页栏的页面数超过实际的上限，则取上限
		// Number of pages to add before the current one so the bar stays full near the end; page 3
		// of 3 with a bar of 3 gives 3+3-3-1 = 2, which adds pages 2 and 1. In the middle the
		// value is zero or negative, e.g. page 5 of 10 gives -3, and nothing is added.
		int overflow = actualPageNumberOnNavigationBar+ currentPageNumber - pageCount -1 ;//往前多出分页栏的数目
		//向前
		for(int i = 0; i < overflow; i++){
			int displayPageNumber = currentPageNumber - i - 1;
			navigatorPageNumberList.add(i, displayPageNumber);
		}
		//向后
		for(int i = 0; i < actualPageNumberOnNavigationBar; i ++){
			int displayPageNumber = currentPageNumber + i;
			// Drops numbers past the last page; those slots were already filled by the backward
			// loop.
			if(displayPageNumber <= pageCount){
				navigatorPageNumberList.add(displayPageNumber);
			}
		}
		
		// The backward loop adds pages in descending order, e.g. [2, 1, 3], and sorting turns that
		// into [1, 2, 3].
		Collections.sort(navigatorPageNumberList);
		//补齐分页信息的内容
		paginationInfo.setCurrentPageNumber(currentPageNumber);
		paginationInfo.setOffset(offset);
		paginationInfo.setDisplayNumber(displayNumberPerPage);
		paginationInfo.setNavigatorPageNumberList(navigatorPageNumberList);
		paginationInfo.setPageCount(pageCount);
		paginationInfo.setCurrentPageItemsList(currentPageItemsList);
		return paginationInfo;
	}
	
}
