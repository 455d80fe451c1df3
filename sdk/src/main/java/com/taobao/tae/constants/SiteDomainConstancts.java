/*
 * Integer codes for domain types and outer shop and subdomain status values. UIC_IS_ALIMALLMEMBER
 * is the single bit 0x8, so it can be tested against a flags value with bitwise AND.
 */
package com.taobao.tae.constants;

public class SiteDomainConstancts {
	
	public static final int DOMAIN_TYPE_SECOND = 21;
	
	public static final int DOMAIN_TYPE_THRD = 2;
	
	public static final int DOMAIN_TYPE_DIAN = 3;

	public static final int OUTER_SHOP_INIT_IN_FIRST = -3;
	public static final int OUTER_SHOP_INIT_IN_SECOND = -4;
	
	public static final int OUTER_SHOP_CLOSE_STATUS = -5;
	
	public static final int OUTER_SHOP_OPEN_STATUS = 0;
	
	public static final int SUBDOMAIN_OPEN_STATUS = 1;
	public static final long UIC_IS_ALIMALLMEMBER = 0x8;


}
