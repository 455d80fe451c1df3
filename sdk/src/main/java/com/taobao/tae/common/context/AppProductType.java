package com.taobao.tae.common.context;

/**
 * The product an app belongs to; App maps these numbers to ProductType and back.
 */
public enum AppProductType {
	TmallBrand(1), ServiceMarket(2), TaobaoBrand(3), Uz(4), UZCUXIAO(5), TMS(6), SitePlatform(7), ServiceComponent(8),
	BrandCenter(9), EtaoWireless(10), DesignMarket(11), TrafficPlatform(12), ShangQuan(13);

	private int value;

	AppProductType(int value) {
		this.value = value;
	}

	/**
	 * Returns null for an unmatched value instead of throwing.
	 */
	public static AppProductType valueof(int value) {
		for (AppProductType e : AppProductType.values()) {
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
