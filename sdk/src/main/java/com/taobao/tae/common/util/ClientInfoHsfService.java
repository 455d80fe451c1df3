/*
 * Keeps a consumer IP per thread in one static ThreadLocal shared by all instances, so each thread
 * reads back only the value it set itself.
 */
package com.taobao.tae.common.util;

public class ClientInfoHsfService {
	
	private static final ThreadLocal<String> consumerIP = new ThreadLocal<String>();
	
	public void setConsumerIP(String ip){
		consumerIP.set(ip);
	}

	/**
	 *  清除ip
	 */
	protected void unsetConsumerIP(){
		String ip = consumerIP.get();
		consumerIP.set(null);
	}
}
