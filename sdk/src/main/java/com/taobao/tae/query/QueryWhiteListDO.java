/*
 * Plain pair of nullable Long fields, a prototype id and a user id, with simple accessors and no
 * Serializable marker.
 */
package com.taobao.tae.query;

public class QueryWhiteListDO {
    private Long prototypeId;
    private Long userId;
    
	public Long getPrototypeId() {
		return prototypeId;
	}
	public void setPrototypeId(Long prototypeId) {
		this.prototypeId = prototypeId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
