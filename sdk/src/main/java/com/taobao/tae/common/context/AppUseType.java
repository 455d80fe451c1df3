/*
 * Application use categories with numeric codes 1 to 13. App converts between these and UseType by
 * that number, and valueof returns null for unknown codes.
 */
package com.taobao.tae.common.context;

public enum AppUseType {
	SITE(1), ServiceMarket(2), SiteModule(3), DAOGOU(4), UZCUXIAO(5), TMS(6), SitePlatform(
			7), ServiceComponent(8), DataEngine(9),EtaoWireless(10),TEMPLATE(11),TrafficPlatform(12),ShangQuan(13);
	private int value;

	AppUseType(int value) {
		this.value = value;
	}

	public static AppUseType valueof(int value) {
		for (AppUseType e : AppUseType.values()) {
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
