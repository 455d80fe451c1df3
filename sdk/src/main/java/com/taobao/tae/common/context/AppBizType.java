/*
 * Business categories with fixed numeric codes 1 to 13. valueof scans all constants for a code and
 * returns null when none matches, e.g. for valueof(14).
 */
package com.taobao.tae.common.context;

public enum AppBizType {
	TmallBrand(1), //天猫品牌版
	ServiceMarket(2), //服务市场
	TaobaoBrand(3), //淘宝品牌版
	Uz(4), //Uz
	UZCUXIAO(5), //UZ促销 
	TMS(6), //天猫场景
	SitePlatform(7), //營销站点平台
	ServiceComponent(8), //应用型组件
	BrandCenter(9), //品牌中心
	EtaoWireless(10),
	DesignMarket(11),
	TrafficPlatform(12),//集客平台
	ShangQuan(13);

	private int value;

	AppBizType(int value) {
		this.value = value;
	}

	public static AppBizType valueof(int value) {
		for (AppBizType e : AppBizType.values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public int value() {
		return this.value;
	}

}
