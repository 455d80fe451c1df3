/*
 * Holds constants for item selection and rate views, and maps a credit score to the file name of a
 * level icon. getRateLevel finds the first bound in RATE_RANGE greater than the score, and that
 * index picks a name from the chosen row of RATE_PICTURE.
 */
package com.taobao.tae.sdk.util;

public class ItemRateUtil {
	/** 宝贝购买或操作按钮选中 */
	public static final String OPERATE_CHOOSE = "1";
	/** 宝贝购买或操作按钮取消 */
	public static final String OPERATE_CANCEL = "2";
	/** 宝贝购买或操作按钮全部取消 */
	public static final String OPERATE_CANCEL_ALL = "3";

	/** 搜索店铺宝贝 */
	public static final String OPERATE_ITEM_ALL = "all";

	/** 查询选中的宝贝 */
	public static final String OPERATE_ITEM_SELECTED = "selected";
	/** 搜索店铺宝贝每页的显示宝贝数 */
	public static final int DEFAULT_ITEM_PAGE_SIZE = 6;

	/** 设置最多可选的宝贝可以滚动显示展示10个 */
	public static final int DEFAULT_ITEM_SELECT_TOTAL_SIZE = 10;

	/** 宝贝评论查询每页条数 */
	public static final int DEFAULT_RATES_PAGE_SIZE = 10;

	public static final String COMMENT_ALL = "1";

	public static final String COMMENT_ONLY_PIC = "2";

	public static final String COMMENT_ONLY_SNS = "3";

	public static final String COMMENT_PIC_SNS = "4";

	/** 最大可选评论条数 */
	public static final int DEFAULT_RATE_SELECT_TOTAL_SIZE = 3;

	/**
	 * Exclusive upper bounds per level: below 4 is level 0 with an empty name, 4 to 10 is level 1,
	 * 11 to 40 is level 2. The 21 bounds match the 21 entries in each RATE_PICTURE row.
	 */
	protected static final int[] RATE_RANGE = { 4, 11, 41, 91, 151, 251, 501, 1001, 2001, 5001, 10001, 20001, 50001,
			100001, 200001, 500001, 1000001, 2000001, 5000001, 10000001, Integer.MAX_VALUE };

	protected static final String[][] RATE_PICTURE = {
			{
					"",
					"b_red_1.gif", // 1心
					"b_red_2.gif", // 2心
					"b_red_3.gif", // 3心
					"b_red_4.gif", // 4心
					"b_red_5.gif", // 5心
					"b_blue_1.gif", // 1钻
					"b_blue_2.gif", // 2钻
					"b_blue_3.gif", // 3钻
					"b_blue_4.gif", // 4钻
					"b_blue_5.gif", // 5钻
					"b_cap_1.gif", // 1皇冠
					"b_cap_2.gif", // 2皇冠
					"b_cap_3.gif", // 3皇冠
					"b_cap_4.gif", // 4皇冠
					"b_cap_5.gif", // 5皇冠
					"b_crown_1.gif", // 1金皇冠
					"b_crown_2.gif", // 2金皇冠
					"b_crown_3.gif", // 3金皇冠
					"b_crown_4.gif", // 4金皇冠
					"b_crown_5.gif", // 5金皇冠
			},
			{
					"",
					"s_red_1.gif", "s_red_2.gif", "s_red_3.gif", "s_red_4.gif", "s_red_5.gif", "s_blue_1.gif",
					"s_blue_2.gif", "s_blue_3.gif", "s_blue_4.gif", "s_blue_5.gif", "s_cap_1.gif", "s_cap_2.gif",
					"s_cap_3.gif", "s_cap_4.gif", "s_cap_5.gif", "s_crown_1.gif", "s_crown_2.gif", "s_crown_3.gif",
					"s_crown_4.gif", "s_crown_5.gif", }

	};

	/**
	 * 获取当前的评论信用等级的图标
	 * 
	 * @param score
	 *            信用积分
	 * @param type
	 *            为0则返回b级图，为1则返回s级图。
	 * @return 图标文件名
	 */
	public static String getRateLevelPic(int score, int type) {
		// type must be 0 or 1, and any other value throws ArrayIndexOutOfBoundsException.
		return RATE_PICTURE[type][getRateLevel(score)];
	}

	/**
	 * 根据信用积分得到当前等级。0对应图表中的""，1对应第一个图标(1心)，以此类推。
	 */
	private static int getRateLevel(int score) {
		// Example: score 45 is not below 4, 11 or 41 but is below 91, so the level is 3; negative
		// scores give level 0.
		int level = 0;
		for (int i = 0; i < RATE_RANGE.length; i++) {
			if (score < RATE_RANGE[i]) {
				level = i;
				break;
			}
		}
		return level;
	}
}
