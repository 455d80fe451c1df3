package com.taobao.tae.sdk.platform.core.upgrade;

import java.io.File;

/** 解压回调 */
public interface UnZipCallBack {
	/**
	 * 解压文件回调方法
	 * @return true:继续处理  false:停止处理
	 */
    public boolean callBack(File unZipFile);
}
