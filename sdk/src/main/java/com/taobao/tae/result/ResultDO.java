/*
 * Contract for a serializable result wrapper: a success flag, a result code, a remark, a payload
 * of type T, a total count and an optional exception.
 */
package com.taobao.tae.result;

import java.io.Serializable;

public interface ResultDO<T> extends Serializable {

	public long serialVersionUID = 1L;
	
	public boolean isSuccess();
	
	public void setSuccess(boolean isSuccess);
	
	public String getResultCode();

	public String getRemark();

	public T getModule();
	
	public void setModule(T module);
	public long getTotalCount();
	
	public Exception getException();
	
	public void setException(Exception e);
	public void setTotalCount(long totalCount);
}
