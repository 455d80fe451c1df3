/*
 * Fetches code units by codekey and reports whether the stored code differs from a local timestamp
 * and MD5.
 */
package com.taobao.tae.engine;

import java.io.IOException;

public abstract interface CodeProvider {
	public abstract CodeUnit fetchCode(String codekey) throws IOException;
	
	public abstract boolean isModified(String codekey, long localModified,String localMd5);
}
