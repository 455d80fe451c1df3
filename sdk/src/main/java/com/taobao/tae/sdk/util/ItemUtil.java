/*
 * Holds constants for a paged item list: the page size and the condition values for all or chosen
 * items.
 */
package com.taobao.tae.sdk.util;

public class ItemUtil {

	/** 微海报中每页展示的宝贝个数 */
	public final static int MAX_ITEM_NUMBER_PER_PAGE = 6;

	/** 所有的宝贝select条件 */
	public final static String ALL_ITEM_CONDITION = "all";
	/** 选中的宝贝select条件 */
	public final static String CHOSEN_ITEM_CONDITION = "chosed";

}
