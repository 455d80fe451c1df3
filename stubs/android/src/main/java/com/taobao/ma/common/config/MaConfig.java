/* Stand-in for the barcode SDK com.taobao.ma (not served by any registry): the settings it is started with. */
package com.taobao.ma.common.config;

public class MaConfig {

	public boolean isDebug;
	public String onesdkversion;
	public String appkey;
	public String utdid;
}
