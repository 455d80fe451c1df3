/*
 * Shared keys and limits for category handling: PROPERTY_OTHERS_PARENTID and the RESULT_ keys name
 * entries in a CategoryDO's others map that CategoryFactory reads or writes, the int fields are
 * limits, and validProperties holds the four allowed property names added in the static block.
 */
package com.taobao.tae.constants;

import java.util.HashSet;
import java.util.Set;

public class CategoryConstants {

	public static String PROPERTY_OTHERS_PARENTID = "parentId";

	public static String RESULT_REMOVE_CATEGORYID = "removeCategoryId";

	public static String RESULT_MODIFY_CATEGORYID = "modifyCategoryId";

	public static String RESULT_AUCTIONREMOVE_CATEGORYID = "auctionRemoveCategoryId";

	public static String RESULT_ADD_CATEGORYID = "addCategoryId";

	public static int DEFAULT_AUCTION_SHOPCATEGORY_LIMIT = 10;

	public static Set<String> validProperties = new HashSet<String>();

	public static int USER_CATEGORY_LIMIT = 1000;

	public static int NAME_BYTELENGTH_LIMIT = 40;

	public static int LOGO_BYTELENGTH_LIMIT = 1024;

	static {
		validProperties.add("name");
		validProperties.add("id");
		validProperties.add("logo");
		validProperties.add("categories");
	}

}
